/*
 * Save prompt for the stitched long picture on the default tip layout; both buttons close the
 * dialog and then call back, so the caller decides what cancel means, such as staying or leaving
 * unsaved.
 */
package com.jp.camera.honeyedface.dialogutils

import android.content.Context
import android.widget.TextView
import com.jp.camera.honeyedface.R

/** mode 0 asks to save the long picture, mode 1 asks to save before leaving. */
class MYPuzzleDialog(context: Context, private val mode: Int) : MYBaseDialog(context) {

    interface OnClickListener {
        fun onClickAgree()
        fun onClickCancel()
    }

    private var listener: OnClickListener? = null

    fun setOnSureListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_dialog_title).text = "提示"
        findViewById<TextView>(R.id.tv_dialog_content).text =
            if (mode == 0) "确定把拼好的长图保存到相册吗？" else "长图还没有保存，是否保存后离开？"
        findViewById<TextView>(R.id.tv_dialog_sure).text = "保存"
        // mode 0 labels the button as a plain cancel, other modes as not saving; any mode other
        // than 0 behaves as mode 1 throughout.
        findViewById<TextView>(R.id.tv_dialog_cancel).text = if (mode == 0) "取消" else "不保存"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
            listener?.onClickCancel()
        }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.onClickAgree()
        }
    }
}
