/*
 * Shows a simple tip dialog built from dialog_add_alarm_tip, with no enter or exit animation and a
 * width scale of 0.9 passed to the base dialog.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.dialogutils.MYBaseDialog

import common.ext.clicks

class AddAlarmTipDialog(context: Context) : MYBaseDialog(context) {

    override fun init() {
        // Tapping the "i know" text only dismisses the dialog; nothing is stored or reported back.
        findViewById<TextView>(R.id.add_alarm_tip_i_know).clicks {
            dismiss()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_add_alarm_tip
    }


    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.9f
    }

}
