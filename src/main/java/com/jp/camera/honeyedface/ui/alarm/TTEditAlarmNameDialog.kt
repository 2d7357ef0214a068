/*
 * Collects a new alarm name in a centered dialog that back and outside touches cannot close. The
 * current name appears only as a hint, and a text watcher keeps a count label in the form n/10 in
 * step with each edit. OK hands the typed text to the OnSelectButtonListener before dismissing,
 * and cancel dismisses without a callback. The field starts empty, so OK without typing passes an
 * empty string.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.jp.camera.honeyedface.R

/**
 * A null context throws at construction because of the !! assertion.
 */
class TTEditAlarmNameDialog(context: Context?, val name: String?) :
    Dialog(context!!, R.style.lxs_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_edit_alarm_name_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        initView()
    }

    private var etName: EditText? = null
    private var tvSize: TextView? = null
    private fun initView() {
        etName = findViewById(R.id.tt_et_name)
        tvSize = findViewById(R.id.tt_tv_size)
        // Each button gets its own ButtonClickListener instance; both dispatch on the clicked
        // view's id.
        findViewById<View>(R.id.tt_tv_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.tt_tv_ok).setOnClickListener(ButtonClickListener())
        // The name is shown as a hint, not as text, so it is not prefilled and is not returned
        // unless retyped.
        etName!!.hint = name
        initWatch()
    }

    private fun initWatch() {
        etName!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The label is rebuilt from the field's current length after every change, e.g.
                // five characters show "5/10".
                tvSize!!.text = "${etName!!.text.length}/10"
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tt_tv_cancel// 取消弹出框
                -> dismiss()

                R.id.tt_tv_ok// 提交
                -> {
                    // The listener is read at click time, so it may be set or replaced while the
                    // dialog is showing.
                    if (listener != null) {
                        listener!!.sure(etName!!.text.toString())
                    }
                    dismiss()
                }
            }
        }
    }

    interface OnSelectButtonListener// 回调函数，返回输入的名称
    {
        fun sure(name: String?)
    }

    var listener: OnSelectButtonListener? = null

    // 设置回调函数
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }
}
