/*
 * Confirmation before revoking agreement, reusing the dialog_delete layout with its own text;
 * confirm closes the dialog and then calls onClickSure, while cancel only closes it.
 */
package com.jp.camera.honeyedface.dialogutils

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.jp.camera.honeyedface.R

/** Revoke agreement confirmation. */
class MYDeleteUserDialog(activity: Activity) : Dialog(activity) {

    interface OnClickListen {
        fun onClickSure()
    }

    /**
     * Null until setSureListen; confirming then only closes the dialog.
     */
    private var listen: OnClickListen? = null

    fun setSureListen(listen: OnClickListen) {
        this.listen = listen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete)
        findViewById<TextView>(R.id.tv_content).text = "撤销同意后将无法继续使用本应用，确定撤销？"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
            listen?.onClickSure()
        }
    }
}
