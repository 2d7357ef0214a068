/*
 * Leave-without-saving prompt on the default tip layout; only the leave button calls the listener,
 * after closing, while cancel keeps the user on the page.
 */
package com.jp.camera.honeyedface.dialogutils

import android.content.Context
import android.widget.TextView
import com.jp.camera.honeyedface.R

/** Asks before leaving a result that may not be saved. */
class MYQuitTipDialog(context: Context) : MYBaseDialog(context) {

    interface OnSelectQuitListener {
        fun sure()
    }

    /**
     * Null until set; leaving then only closes the dialog.
     */
    private var listener: OnSelectQuitListener? = null

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_dialog_title).text = "提示"
        findViewById<TextView>(R.id.tv_dialog_content).text = "图片还没有保存，确定要离开吗？"
        findViewById<TextView>(R.id.tv_dialog_sure).text = "离开"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_sure).setOnClickListener {
            dismiss()
            listener?.sure()
        }
    }
}
