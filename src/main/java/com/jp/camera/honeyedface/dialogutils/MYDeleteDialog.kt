/*
 * Two-button confirmation for cancelling the account: the step picks the question, and only the
 * confirm button calls back. Both buttons close the dialog first.
 */
package com.jp.camera.honeyedface.dialogutils

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.jp.camera.honeyedface.R

/** Account cancel confirmation; step 0 asks first, step 1 confirms again. */
class MYDeleteDialog(activity: Activity, private val step: Int) : Dialog(activity) {

    interface OnClickListen {
        fun onClickAgree()
    }

    /**
     * Null until setSurekListen; confirming without a listener only closes the dialog.
     */
    private var listen: OnClickListen? = null

    fun setSurekListen(listen: OnClickListen) {
        this.listen = listen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete)
        // step 0 shows the first question; any other value shows the second, stronger warning.
        findViewById<TextView>(R.id.tv_content).text =
            if (step == 0) "确定要注销账号吗？" else "注销后本机的数据将全部清除，确定注销？"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Closed before the callback, so the listener can open the next dialog or leave the
            // screen without this one still showing.
            dismiss()
            listen?.onClickAgree()
        }
    }
}
