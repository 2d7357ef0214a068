/*
 * Fills a tip layout with a title and a message. The cancel button hides and shows together with
 * the dialog's cancelability. Confirm closes the dialog and then calls the listener, if one has
 * been set by then.
 */
package com.jp.camera.honeyedface.ui.translate

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.jp.camera.honeyedface.R

/**
 * Confirm dialog with a title and a message. Without the cancel button (showCancel false) the
 * confirm button is the only way out.
 */
class MYCommonTipDialog(
    context: Context,
    title: String,
    msg: String,
    showCancel: Boolean = true
) : Dialog(context) {

    interface OnClickListen {
        fun onClickConfrim()
    }

    private var listen: OnClickListen? = null

    init {
        setContentView(R.layout.dialog_common_tip_my)
        // With showCancel false, Back and touches outside do not close it either.
        setCancelable(showCancel)
        setTitle(title)
        setMessage(msg)
        findViewById<TextView>(R.id.tv_cancel).visibility = if (showCancel) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // The dialog is already dismissed when the listener runs.
            listen?.onClickConfrim()
        }
    }

    fun setConfirmListen(listen: OnClickListen) {
        this.listen = listen
    }

    /**
     * An empty title hides the title view instead of leaving a blank line.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_title).visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Sets the message text. */
    fun setMessage(msg: String) {
        findViewById<TextView>(R.id.tv_msg).text = msg
    }
}
