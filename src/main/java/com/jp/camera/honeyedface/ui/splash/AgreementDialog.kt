/*
 * Shows a consent dialog whose text links to the privacy policy and user agreement web pages.
 * showAgreementDialog creates the dialog for an activity, stores the callback and owner activity,
 * and shows it. onCreate then prepares the window and calls initView, which builds the styled text
 * and wires the two buttons to the callback. Opening either link stores a click flag in PrefsStore
 * first. Back finishes the owner activity instead of closing the dialog.
 */
package com.jp.camera.honeyedface.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.webview.H5Helper
import com.jp.camera.honeyedface.util.SpanUtils

import common.utils.PrefsStore

class AgreementDialog : Dialog {
    interface AgreementCallBack {

        fun onAgree()

        fun onDelay()
    }

    /**
     * Must be set through setCallBack before either button is tapped, because both click handlers
     * dereference it with !!.
     */
    private var mCallBack: AgreementCallBack? = null

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {

    }

    object Helper {
        fun showAgreement(context: Context) {
            PrefsStore.put("agreementDialogIsClick", true)
            H5Helper.showWeb(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            PrefsStore.put("agreementDialogIsClick", true)
            H5Helper.showWeb(context, "privacy_agreement", "隐私政策", 1)
        }
    }


    private fun initView() {
        // A transparent highlight stops a tapped link from being painted with a pressed
        // background.
        findViewById<TextView>(R.id.tv_agreement)!!.highlightColor = Color.TRANSPARENT
        val sp = SpanUtils(findViewById<TextView>(R.id.tv_agreement))

        // Each segment closes the previous span, then starts a new plain-text one
        sp.applyLast()
        sp.mType = 0
        sp.mText = "我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读"

        sp.applyLast()
        sp.mType = 0
        sp.mText = "《隐私政策》"
        sp.mForegroundColor = Color.parseColor("#48C9E6")
        sp.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Helper.showPrivacy(context)
            }

            // The link colour is also applied here, together with an underline, so both links keep
            // this look when drawn.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#48C9E6")
                ds.isUnderlineText = true
            }
        })

        sp.applyLast()
        sp.mType = 0
        sp.mText = "和"

        sp.applyLast()
        sp.mType = 0
        sp.mText = "《用户服务协议》"
        sp.mForegroundColor = Color.parseColor("#48C9E6")
        sp.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Helper.showAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#48C9E6")
                ds.isUnderlineText = true
            }
        })

        sp.applyLast()
        sp.mType = 0
        sp.mText = "全部条款。点击\"同意\"视为您已同意上述协议的全部内容。"

        // Finish the text and show it in the bound TextView
        sp.applyLast()
        sp.mTextView?.text = sp.mBuilder
        sp.mIsCreated = true

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Cancel only reports onDelay and does not dismiss the dialog here.
            mCallBack!!.onDelay()
        }
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            mCallBack!!.onAgree()
            // Agree notifies the callback first and closes the dialog afterwards.
            dismiss()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because Android accepts window feature requests
        // only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement_privacy)
        setCanceledOnTouchOutside(false)
        // The transparent window background and MATCH_PARENT width let the layout's own background
        // span the full screen width.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    fun setCallBack(callBack: AgreementCallBack?) {
        mCallBack = callBack
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ownerActivity is null unless it has been set, as showAgreementDialog does. Returning
            // true consumes every key, so Back never reaches the default cancel.
            ownerActivity?.finish()
        }
        return true
    }

    companion object {

        fun showAgreementDialog(activity: Activity?, callBack: AgreementCallBack?): AgreementDialog? {
            // Returns null and shows nothing when activity is null.
            var dialog: AgreementDialog? = null
            activity?.let {
                dialog = AgreementDialog(activity)
            }
            dialog?.let {
                dialog!!.setCallBack(callBack)
                dialog?.ownerActivity = activity!!
                dialog!!.show()
            }
            return dialog
        }
    }
}
