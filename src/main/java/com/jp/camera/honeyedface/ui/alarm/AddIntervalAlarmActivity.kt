/*
 * Edits one interval alarm that arrives through the companion's static alarm field. initD fills
 * the pickers, the start date and the label, either from the alarm or, for id 0, from fresh
 * defaults. Every picker change and every date choice runs updateTip, which copies the input into
 * that same alarm object, so the object is edited in place before any save. toAddAlarm then fixes
 * the id, days, enabled flag, label and type, stores the alarm and calls back the interface given
 * to actionStart. actionStart must run before the activity starts, because alarm is lateinit.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar

/**
 * Editor for interval alarms (type 2): time of day, start date, interval in months, days, hours
 * and minutes, and label. Saving stores the alarm and reports "add_alarm"; the caller arms it.
 */
class AddIntervalAlarmActivity : MYBaseActivity() {
    private lateinit var pickerHours: NumberPicker
    private lateinit var pickerMinutes: NumberPicker
    private lateinit var delayMonth: NumberPicker
    private lateinit var delayDay: NumberPicker
    private lateinit var delayHour: NumberPicker
    private lateinit var delayMinute: NumberPicker
    private lateinit var beginDateView: TextView
    private lateinit var timeTip: TextView
    private lateinit var nameView: TextView
    /**
     * The start date is kept 1-based for the month, since initD adds 1 to Calendar.MONTH: a start
     * on 5 March gives beginMonth 3 and shows as 2024-3-5 style text.
     */
    private var beginYear = 0
    private var beginMonth = 0
    private var beginDay = 0
    private var selectLabel = ""
    /**
     * The id the alarm gets on save: its own id when editing, otherwise one past Config.alarmId,
     * or 1 when the stored list is empty.
     */
    private var selectId = 0

    override fun setLayoutId(): Int = R.layout.activity_add_interval_alarm

    override fun initV(savedInstanceState: Bundle?) {
        pickerHours = findViewById(R.id.add_interval_alarm_picker_hours)
        pickerMinutes = findViewById(R.id.add_interval_alarm_picker_minutes)
        delayMonth = findViewById(R.id.add_interval_alarm_delay_month)
        delayDay = findViewById(R.id.add_interval_alarm_delay_day)
        delayHour = findViewById(R.id.add_interval_alarm_delay_hour)
        delayMinute = findViewById(R.id.add_interval_alarm_delay_minute)
        beginDateView = findViewById(R.id.add_interval_alarm_begin_date)
        timeTip = findViewById(R.id.add_interval_alarm_time_tip)
        nameView = findViewById(R.id.add_interval_alarm_name)
        // Any picker change recomputes the countdown tip, and with it writes the current values
        // into alarm.
        for (picker in listOf(pickerHours, pickerMinutes, delayMonth, delayDay, delayHour, delayMinute)) {
            picker.setOnValueChangedListener { _, _, _ -> updateTip() }
        }
        findViewById<View>(R.id.add_interval_alarm_back).setOnClickListener { finish() }
        findViewById<View>(R.id.add_interval_alarm_add).setOnClickListener { toAddAlarm() }
        beginDateView.setOnClickListener {
            // The dialog opens on the current start date; its sure callback stores the choice and
            // refreshes the tip.
            val dialog = BeginSelectDateDialog(this, beginYear, beginMonth, beginDay)
            dialog.setOnSelectButtonListener(object : BeginSelectDateDialog.OnSelectButtonListener {
                override fun sure(year: Int, month: Int, day: Int) {
                    beginYear = year
                    beginMonth = month
                    beginDay = day
                    updateTip()
                }
            })
            dialog.show()
        }
        nameView.setOnClickListener {
            val dialog = TTEditAlarmNameDialog(this, selectLabel)
            dialog.setOnSelectButtonListener(object : TTEditAlarmNameDialog.OnSelectButtonListener {
                override fun sure(name: String?) {
                    // An empty or null name keeps the previous label, though the view is rewritten
                    // either way.
                    if (!TextUtils.isEmpty(name)) {
                        selectLabel = name!!
                    }
                    nameView.text = selectLabel
                }
            })
            dialog.show()
        }
    }

    override fun initD() {
        // Id 0 marks a new alarm: it gets a fresh id, a default label and today as start date,
        // while the pickers below still take the times already on the passed alarm.
        if (alarm.id == 0) {
            val calendar = Calendar.getInstance()
            // Example: with no stored alarms the id is 1 whatever the counter says; with alarms
            // stored and Config.alarmId at 4 it is 5.
            selectId = if (AlarmClockUtils.getAlarmList().size == 0) 1 else Config.alarmId + 1
            selectLabel = "闹钟$selectId"
            beginYear = calendar[Calendar.YEAR]
            beginMonth = calendar[Calendar.MONTH] + 1
            beginDay = calendar[Calendar.DAY_OF_MONTH]
        } else {
            selectId = alarm.id
            selectLabel = alarm.label
            beginYear = alarm.beginDateYear
            beginMonth = alarm.beginDateMonth
            beginDay = alarm.beginDateDay
        }
        // timeInMinutes splits into hour and minute: 545 gives 9 and 5.
        pickerHours.value = alarm.timeInMinutes / 60
        pickerMinutes.value = alarm.timeInMinutes % 60
        delayMonth.value = alarm.delayTimeMonth
        delayDay.value = alarm.delayTimeDay
        delayHour.value = alarm.delayTimeHour
        delayMinute.value = alarm.delayTimeMinutes
        nameView.text = selectLabel
        updateTip()
    }

    // Copies the pickers and the start date into the alarm; the start time is the time of day.
    private fun readInput() {
        // Example: pickers at 9 and 5 store 545.
        alarm.timeInMinutes = pickerHours.value * 60 + pickerMinutes.value
        alarm.beginDateYear = beginYear
        alarm.beginDateMonth = beginMonth
        alarm.beginDateDay = beginDay
        alarm.beginDateHour = pickerHours.value
        alarm.beginDateMinute = pickerMinutes.value
        alarm.delayTimeMonth = delayMonth.value
        alarm.delayTimeDay = delayDay.value
        alarm.delayTimeHour = delayHour.value
        alarm.delayTimeMinutes = delayMinute.value
    }

    private fun updateTip() {
        // readInput runs first so the tip is computed from what is on screen, not from the last
        // saved values.
        readInput()
        beginDateView.text = "开始日期：$beginYear-$beginMonth-$beginDay"
        // The result of the one-argument Config.scheduleNextIntervalAlarm for the current input
        // follows the prefix; ReminderActivityTT uses the two-argument form with true.
        timeTip.text = "提示：距离响铃还有 " + Config.scheduleNextIntervalAlarm(alarm)
    }

    private fun toAddAlarm() {
        // Input is read again so saving does not depend on a tip refresh having run.
        readInput()
        // Only a new alarm (id 0) advances the stored id counter.
        if (alarm.id == 0) {
            Config.alarmId = selectId
        }
        // Every saved alarm gets the every-day bits, is enabled and has type 2, the value
        // ReminderActivityTT uses to choose interval scheduling.
        alarm.id = selectId
        alarm.days = Config.EVERYDAY_BIT
        alarm.isEnabled = true
        alarm.label = selectLabel
        alarm.type = 2
        AlarmClockUtils.insertAlarm(alarm)
        // The "add_alarm" tag goes to the caller's interface, which may be null, before the screen
        // closes.
        editAlarmInterface?.edit("add_alarm")
        finish()
    }

    companion object {
        /**
         * Passed through static fields like AddNormalAlarmActivity.
         */
        lateinit var alarm: Alarm
        /**
         * Static like alarm, so it keeps the last caller's interface until actionStart replaces
         * it.
         */
        var editAlarmInterface: EditAlarmInterface? = null
        /**
         * Both static fields are set before the activity starts, so initD reads this alarm.
         */
        fun actionStart(activity: Activity, alarm: Alarm, editAlarmInterface: EditAlarmInterface?) {
            this.editAlarmInterface = editAlarmInterface
            this.alarm = alarm
            activity.startActivity(Intent(activity, AddIntervalAlarmActivity::class.java))
        }
    }
}
