/*
 * Feedback screen. Submitting trims the typed text, refuses it if empty, and otherwise hands the
 * view model a request that runs FeedbackFetchCoroutine with the text. The result comes back
 * through feedbackLiveData. On status 1 the screen shows thanks and closes. Any other status shows
 * a failure toast and leaves the text in place for another try.
 */
package com.jp.camera.honeyedface.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.feedback.fetch.FeedbackFetchCoroutine
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.bean.Feedback
import com.jp.camera.honeyedface.model.FeedbackViewModel
import com.jp.camera.honeyedface.ui.base.MYBaseVMActivity
import viewmodel.ViewModelHelper

/**
 * 意见反馈
 */
class FeedbackMYVMActivity : MYBaseVMActivity<FeedbackViewModel>() {

    override fun setLayoutId(): Int = R.layout.activity_feedback

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // mViewModel must already have been set from initVM by the time a click happens.
            val viewModel = mViewModel!!
            // The lambda only builds and invokes the fetch when requestFeedback runs it.
            viewModel.requestFeedback { FeedbackFetchCoroutine(viewModel, Feedback(content))() }
        }
    }

    override fun initD() {}

    override fun initVM(): FeedbackViewModel {
        return ViewModelHelper.get(this, FeedbackViewModel::class, null, null)
    }

    override fun startObserve() {
        mViewModel!!.feedbackLiveData.observe(this) { status ->
            if (status == 1) {
                Toast.makeText(this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                Toast.makeText(this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
