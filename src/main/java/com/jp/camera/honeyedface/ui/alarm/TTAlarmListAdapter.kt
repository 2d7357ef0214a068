/*
 * Binds Alarm items to swipeable list rows. For each row it shows the time, the repeat text and an
 * "until next ring" hint, and it styles the row as enabled or disabled. A shared ViewBinderHelper
 * keeps swipe state keyed by alarm id, and only one row is open at a time. Checkbox taps change
 * the item's isEnabled and, depending on its days value, report the item through
 * ToggleAlarmInterface, which owns saving and scheduling. Opening a row's swipe menu is reported
 * through an optional SwipeOpenListener.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.graphics.Color
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

import com.jp.camera.honeyedface.R

class TTAlarmListAdapter(val toggleAlarmInterface: ToggleAlarmInterface) : BaseQuickAdapter<Alarm, BaseViewHolder>(R.layout.item_alarm_home) {

    /**
     * Tracks the open or closed state of each SwipeRevealLayout by the string id passed to bind.
     * Recycled views therefore restore the state of the alarm they now show.
     */
    var binderHelper: ViewBinderHelper? = ViewBinderHelper()
    private var swipeOpenListener: SwipeOpenListener? = null

    init {
        binderHelper!!.setOpenOnlyOne(true)
    }

    /**
     * Runs for every (re)bind. The listeners are reassigned here so that a recycled view acts on
     * its current item, not a previous one.
     */
    override fun convert(helper: BaseViewHolder, item: Alarm) {
        binderHelper!!.bind(
            helper.getView<SwipeRevealLayout>(R.id.swipe_layout),
            item.id.toString()
        )

        helper.setText(R.id.tv_alarm_label, item.label)
        // The minutes value is scaled to seconds before dividing. The minute part reduces to
        // timeInMinutes % 60, so 605 gives minute 5.
        val hour = (60 * item.timeInMinutes!!) / Config.HOUR_SECONDS % 24
        val minute = (60 * item.timeInMinutes!!) / 60 % 60
        val formattedTime = String.format("%02d:%02d", hour, minute)
        helper.setText(R.id.tv_alarm_time, formattedTime)

        // Type 1 shows the selected days. Any other type is an interval alarm, or a one-time alarm
        // when all four delay fields are zero or below.
        if (item.type == 1) {
            helper.setText(
                R.id.tv_alarm_days, Config.getAlarmSelectedDaysString(
                    item.days!!
                )
            )
        } else {
            //时间闹铃
            if (item.delayTimeMonth <= 0 && item.delayTimeDay <= 0 && item.delayTimeHour <= 0 && item.delayTimeMinutes <= 0) {
                helper.setText(R.id.tv_alarm_days, "一次闹钟")
            } else {
                // Only the positive units are included. For example, day 2 and hour 3 with the
                // others at 0 give "间隔2天3时".
                helper.setText(
                    R.id.tv_alarm_days,
                    "间隔" + (if (item.delayTimeMonth <= 0) "" else "${item.delayTimeMonth}月") + (if (item.delayTimeDay <= 0) "" else "${item.delayTimeDay}天") + (if (item.delayTimeHour <= 0) "" else "${item.delayTimeHour}时") + (if (item.delayTimeMinutes <= 0) "" else "${item.delayTimeMinutes}分")
                )
            }
        }

        // Views are reused, so every branch sets colour, background and visibility explicitly to
        // clear styles left by an earlier item.
        if (item.isEnabled) {
            helper.setTextColor(R.id.tv_alarm_time, Color.parseColor("#798EFA"));
            helper.setTextColor(R.id.tv_alarm_label, Color.parseColor("#999999"));
            helper.setTextColor(R.id.tv_alarm_days, Color.parseColor("#999999"));
            helper.setTextColor(R.id.tv_alarm_next, Color.parseColor("#999999"));
            helper.setTextColor(R.id.tv_delete, Color.parseColor("#999999"));
            helper.setBackgroundResource(R.id.tv_delete, R.mipmap.alarm_delete);
            if (item.type == 1) {
                // A today-only alarm whose minute of day has already passed reads "已经响铃" instead
                // of a countdown.
                if (item.days == Config.TODAY_BIT) {
                    if (item.timeInMinutes!! <= Config.getCurrentDayMinutes()) {
                        helper.setVisible(R.id.tv_alarm_next, true)
                        helper.setText(R.id.tv_alarm_next, "已经响铃")
                    } else {
                        helper.setVisible(R.id.tv_alarm_next, true)
                        helper.setText(
                            R.id.tv_alarm_next,
                            Config.scheduleNextNormalAlarm(item, false) + "后响铃"
                        )
                    }
                } else {
                    helper.setVisible(R.id.tv_alarm_next, true)
                    helper.setText(
                        R.id.tv_alarm_next,
                        Config.scheduleNextNormalAlarm(item, false) + "后响铃"
                    )
                }
            } else {
                // One-time alarms with no positive delay field get no next-ring hint.
                if (item.delayTimeMonth > 0 || item.delayTimeDay > 0 || item.delayTimeHour > 0 || item.delayTimeMinutes > 0) {
                    helper.setVisible(R.id.tv_alarm_next, true)
                    helper.setText(
                        R.id.tv_alarm_next,
                        Config.scheduleNextIntervalAlarm(item, false) + "后响铃"
                    )
                } else {
                    helper.setVisible(R.id.tv_alarm_next, false)
                }
            }
        } else {
            // The disabled colours reuse the enabled RGB values with alpha 0x60 in front
            // (#AARRGGBB), which fades them.
            helper.setTextColor(R.id.tv_alarm_time, Color.parseColor("#60798EFA"));
            helper.setTextColor(R.id.tv_alarm_label, Color.parseColor("#60999999"));
            helper.setTextColor(R.id.tv_alarm_days, Color.parseColor("#60999999"));
            helper.setVisible(R.id.tv_alarm_next, false)

            helper.setTextColor(R.id.tv_delete, Color.parseColor("#60999999"));
            helper.setBackgroundResource(R.id.tv_delete, R.mipmap.alarm_delete2);
        }

        val toggle = helper.getView<CheckBox>(R.id.alarm_checkbox)
        // Set from the model on every bind, so a recycled checkbox never shows another alarm's
        // state.
        toggle.isChecked = item.isEnabled
        toggle.setOnClickListener {
            notifyDataSetChanged()
            item.isEnabled = toggle.isChecked
            // Alarms with positive days are reported directly. A today alarm whose time has
            // already passed is moved to tomorrow and saved through AlarmClockUtils before it is
            // reported.
            if (item.days > 0) {
                toggleAlarmInterface.alarmToggled(item)
            } else if (item.days == Config.TODAY_BIT) {
                if (item.timeInMinutes!! <= Config.getCurrentDayMinutes()) {
                    item.days = Config.TOMORROW_BIT
                }
                AlarmClockUtils.updateAlarm(item)
                toggleAlarmInterface.alarmToggled(item)
            } else if (item.days == Config.TOMORROW_BIT) {
                toggleAlarmInterface.alarmToggled(item)
            } else {
                // For a days value that matches none of the earlier cases, checking is undone and
                // not reported, while unchecking is still reported.
                if (toggle.isChecked) {
                    toggle.isChecked = false
                    item.isEnabled = false
                } else {
                    toggleAlarmInterface.alarmToggled(item)
                }
            }
        }

        helper.getView<SwipeRevealLayout>(R.id.swipe_layout)
            .setSwipeListener(object : SwipeRevealLayout.SwipeListener {
                override fun onClosed(view: SwipeRevealLayout?) {}

                override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {}

                // Reports the id of the alarm currently bound to this row, and does nothing while
                // no listener is set.
                override fun onOpened(view: SwipeRevealLayout?) {
                    if (swipeOpenListener != null) {
                        swipeOpenListener?.onSwipeOpened(item.id)
                    }
                }
            })
    }

    interface SwipeOpenListener {
        fun onSwipeOpened(id: Int?)
    }

    fun setSwipeListener(listener: SwipeOpenListener) {
        swipeOpenListener = listener
    }
}
