/*
 * Shows a confirmation dialog with the given text that the user cannot dismiss with back or an
 * outside touch. Only the save view notifies the registered Linsten, and it does so before
 * dismissing; cancel and close just dismiss. Set the listener with setSuListen before the user
 * taps save, or the tap only closes the dialog.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jp.camera.honeyedface.R

class TTDeleteReminderDialog(private val context: Activity, val content: String) :
    Dialog(context, R.style.lxs_dialog_style), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tt_dialog_delete_reminder)
        // Outside touches and the back key are both disabled, so the three views wired in initView
        // are the only way to close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    private fun initView() {
        val tvContent = findViewById<TextView>(R.id.tt_tv_content)
        val ivClose = findViewById<ImageView>(R.id.tt_iv_close)
        val tvCancel = findViewById<TextView>(R.id.tt_tv_cancel)
        val tvSave = findViewById<TextView>(R.id.tt_tv_save)
        ivClose.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        tvSave.setOnClickListener(this)

        tvContent.text = content
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tt_tv_save -> {
                // With no listener set, the call is skipped and save behaves like cancel; the
                // listener runs before dismiss, while the dialog is still showing.
                mLinstener?.onClick()
                dismiss()
            }
            R.id.tt_tv_cancel -> dismiss()
            R.id.tt_iv_close -> dismiss()
        }
    }

    interface Linsten {
        fun onClick()
    }

    private var mLinstener: Linsten? = null
    fun setSuListen(linsten: Linsten?) {
        mLinstener = linsten
    }
}
