/*
 * Shows a progress dialog whose message comes from a string resource, falling back to app_name
 * when none is set. show stores the resource id and cancelable flag, then under DIALOG_LOCK
 * removes the fragment and adds it again with the tag progressDialogFragment, marking isShown.
 * dismiss and onDismiss clear isShown, so the same instance can be shown again later.
 */
package com.jp.camera.honeyedface.ui.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jp.camera.honeyedface.R

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class MYDiaFragment : DialogFragment() {

    /**
     * Read only in onViewCreated, so it must be set before the view is built, which show does
     * before committing the add.
     */
    @JvmField
    var messageResId: Int? = null
    @JvmField
    var isShown: Boolean = false
    @JvmField
    val DIALOG_LOCK = Any()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_progress_decrypt, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialize the message
        val tvMessage = getView()!!.findViewById<TextView>(R.id.tvMessage)
        // When no id was given, for example null, the text becomes R.string.app_name.
        val messageId = messageResId ?: R.string.app_name
        tvMessage.text = getString(messageId)
    }

    companion object {

        /**
         * No arguments are attached here, and the message id arrives later through show.
         */
        fun newInstance(): MYDiaFragment {
            return MYDiaFragment()
        }
    }

    /**
     * With the default isCancel of false, back press and outside touch do not close the dialog.
     */
    fun show(manager: FragmentManager, messageResourceId: Int, isCancel: Boolean = false) {
        messageResId = messageResourceId
        setCancelable(isCancel)
        synchronized(DIALOG_LOCK) {
            // Drop any earlier instance of this dialog before adding it again
            manager.beginTransaction().remove(this).commit()
            // isShown stops the same instance from being added twice; a successful dismiss, or
            // the dialog closed by back press or outside touch, clears it.
            if (!isShown) {
                try {
                    if (isAdded) {
                        dismiss()
                    }
                    if (!isAdded) {
                        manager.beginTransaction()
                            .add(this, "progressDialogFragment").commit()
                        isShown = true
                    }
                } catch (e: Exception) {
                    // If dismissing or committing throws, isShown stays false so a later show can
                    // try again.
                    isShown = false
                }
            }
        }
    }



    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShown = false
    }

    override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            try {
                // Allowing state loss lets the dialog close even after the host has saved its
                // state.
                super.dismissAllowingStateLoss()
                isShown = false
            } catch (e: Exception) {
                // On failure the dialog counts as still showing, so show will not add it a second
                // time.
                isShown = true
            }
        }
    }

}
