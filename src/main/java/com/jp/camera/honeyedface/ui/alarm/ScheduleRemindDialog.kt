/*
 * Shows a reminder dialog for one Schedule, using the layout from getContentViewId. init fills
 * views looked up by id with the entry's begin time and content. It also wires two buttons: one
 * passes the schedule to Config.setupScheduleClock and then closes, the other only closes.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.dialogutils.MYBaseDialog

import java.text.DecimalFormat

import common.ext.clicks

class ScheduleRemindDialog (context: Context, var schedule: Schedule) :
    MYBaseDialog(context) {
    /**
     * Pads to at least two digits, so minute 5 prints as 05; the hour is not padded, giving 9:05.
     */
    var decimalFormat = DecimalFormat("00")

    @SuppressLint("SetTextI18n")
    override fun init() {
        findViewById<TextView>(R.id.dialog_schedule_remind_begin).text =
            "本条开始时间：" + schedule.beginHour.toString() + ":" + decimalFormat.format(schedule.beginMinute)
        findViewById<TextView>(R.id.dialog_schedule_remind_message).text =
            schedule.content
        findViewById<TextView>(R.id.dialog_schedule_remind_ten_late).clicks {
            // The offset passed is ten times Config.MINUTE_SECONDS.
            Config.setupScheduleClock(schedule, 10 * Config.MINUTE_SECONDS)
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_schedule_remind_i_know).clicks {
            dismiss()
        }
    }

    /**
     * Null here and in setExitAnim supplies no AnimatorSet for either transition.
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_schedule_remind
    }
}
