/*
 * Shows a modal prompt with the supplied text and three controls. The close icon and the cancel
 * button both call the listener's cancel(), and the open button calls open(). The dialog dismisses
 * itself after either action, and this also happens when no listener is set. Back presses and
 * touches outside are disabled, so only these controls close it.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jp.camera.honeyedface.R

class TTCancelReminderDialog(
    private val activity: Activity,
    val content: String
) :
    Dialog(activity, R.style.isoax_dialog), View.OnClickListener {
    private var mLinstener: Linsten? = null

    interface Linsten {
        fun cancel()
        fun open()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_power_prompt)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    private fun initView() {
        val contentView = findViewById<TextView>(R.id.tv_dialog_content)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_dialog_open).setOnClickListener(this)
        // The content is applied when the dialog is created, so it is fixed by the constructor
        // argument when the dialog is first shown.
        contentView.text = content
    }



    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.tv_dialog_cancel -> {
                mLinstener?.cancel()
                dismiss()
            }
            R.id.tv_dialog_open -> {
                mLinstener?.open()
                dismiss()
            }
        }
    }


    /**
     * Can be called before or after show(), because onClick reads the field at click time. Passing
     * null makes every button simply dismiss the dialog.
     */
    fun setOpenListen(listener: Linsten?) {
        mLinstener = listener
    }
}
