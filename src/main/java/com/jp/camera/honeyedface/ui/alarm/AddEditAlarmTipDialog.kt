/*
 * Shows a centered tip dialog that cannot be cancelled, with a checkbox and two buttons. Every
 * button tap goes through ButtonClickListener, which saves the checkbox state to PrefsStore under
 * "ddnz_alarm_tip_switch", then calls the matching listener method, then dismisses. If no listener
 * is set, the preference is still saved and the dialog still closes.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox

import com.jp.camera.honeyedface.R

import common.utils.PrefsStore

/**
 * The activity is force-unwrapped, so passing null throws at construction.
 */
class AddEditAlarmTipDialog(activity: Activity?, val name: String?) : Dialog(activity!!, R.style.AlarmTipDialog) {
    var listener: OnSelectButtonListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_edit_alarm_tip)
        setCanceledOnTouchOutside(false)
        // With both flags off, back-press and outside touches cannot close the dialog; only the
        // two buttons can.
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        initView()
    }


    private fun initView() {
        // The checkbox id matches no branch in onClick, so a tap only toggles it; its state is
        // read when a button is pressed.
        findViewById<CheckBox>(R.id.add_edit_check_box).setOnClickListener(
            ButtonClickListener()
        )
        findViewById<View>(R.id.add_edit_alarm_tip_i_know_sure).setOnClickListener(

            ButtonClickListener()
        )
        findViewById<View>(R.id.add_edit_alarm_tip_i_know_setting).setOnClickListener(

            ButtonClickListener()
        )
    }

    interface OnSelectButtonListener {
        fun sure()
        fun setting()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    inner class ButtonClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.add_edit_alarm_tip_i_know_sure -> {
                    if (findViewById<CheckBox>(R.id.add_edit_check_box).isChecked) {
                        // If checked, "close" is written; otherwise an empty string is written, so
                        // each press overwrites any earlier value.
                        PrefsStore.put("ddnz_alarm_tip_switch", "close")
                    } else {
                        PrefsStore.put("ddnz_alarm_tip_switch", "")
                    }
                    // The preference is saved before this callback, so the listener can already
                    // read the new value.
                    listener?.sure()
                    dismiss()
                }
                R.id.add_edit_alarm_tip_i_know_setting -> {
                    if (findViewById<CheckBox>(R.id.add_edit_check_box).isChecked) {
                        PrefsStore.put("ddnz_alarm_tip_switch", "close")
                    } else {
                        PrefsStore.put("ddnz_alarm_tip_switch", "")
                    }
                    listener?.setting()
                    dismiss()
                }
            }
        }
    }


}
