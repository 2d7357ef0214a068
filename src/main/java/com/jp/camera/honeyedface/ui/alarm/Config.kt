/*
 * Holds the shared settings and scheduling logic for alarms, schedules and the timer. It defines
 * the weekday bitmasks, ids, extra keys and time-unit constants, formats durations and repeat-day
 * labels, and arms or cancels AlarmManager alarm clocks. The scheduling methods work out a delay
 * in minutes from the current minute of the day. They subtract the current second and pass seconds
 * to setupAlarmClock or setupScheduleClock, which build broadcast PendingIntents to AlarmReceiver
 * keyed by the item id. Normal and interval alarms also each have a one-argument overload that
 * only computes the wait text. Settings go through PrefsStore on every property access, with no
 * in-memory copy.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.app.MYMyApplication
import com.jp.camera.honeyedface.ui.MainActivity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.pow

import common.utils.PrefsStore

object Config {

    /**
     * Monday-first order; index i matches weekDays[i], and bit i equals 2^i, which the weekday
     * loops below rely on when they compute 2.0.pow(index).
     */
    val dayBits = arrayListOf(
        MONDAY_BIT,
        TUESDAY_BIT,
        WEDNESDAY_BIT,
        THURSDAY_BIT,
        FRIDAY_BIT,
        SATURDAY_BIT,
        SUNDAY_BIT
    )
    /**
     * Display labels indexed the same way as dayBits; getNextAlarm and getSelectedDaysString read
     * them by Monday-first index.
     */
    val weekDays = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * Notification and PendingIntent request codes; they are fixed so the same notification or
     * intent can be updated or cancelled later.
     */
    const val TIMER_NOTIF_ID = 9999
    const val ALARM_NOTIF_ID = 9998
    const val OPEN_ALARMS_TAB_INTENT_ID = 9996
    const val TIMER_RUNNING_NOTIF_ID = 10000

    const val TAB_ALARM = 1
    const val TAB_TIMER = 4
    const val ALARM_ID = "alarm_id"
    const val BIRTHDAY_ID = "birthday_id"
    const val SCHEDULE_ID = "schedule_id"
    const val COMMEMORATION_DAY_ID = "commemoration_day_id"
    const val BIRTHDAY_STATE = "birthday_state"
    const val COMMEMORATION_DAY_STATE = "commemoration_day_state"
    const val OPEN_TAB = "open_tab"

    /**
     * One bit per weekday, so a repeat set is an OR of these, for example Monday plus Wednesday is
     * 1 or 4 = 5.
     */
    const val MONDAY_BIT = 1
    const val TUESDAY_BIT = 2
    const val WEDNESDAY_BIT = 4
    const val THURSDAY_BIT = 8
    const val FRIDAY_BIT = 16
    const val SATURDAY_BIT = 32
    const val SUNDAY_BIT = 64
    /**
     * All seven weekday bits set (1+2+...+64).
     */
    const val EVERYDAY_BIT = 127
    /**
     * Negative sentinels for one-shot alarms; they are compared with == before any bit test, so
     * they are never treated as masks.
     */
    const val TOMORROW_BIT = -2
    const val TODAY_BIT = -1

    /**
     * Months and years are approximated as 30 and 365 days in both the seconds and the minutes
     * tables.
     */
    const val MINUTE_SECONDS = 60
    const val HOUR_SECONDS = MINUTE_SECONDS * 60
    const val DAY_SECONDS = HOUR_SECONDS * 24
    const val WEEK_SECONDS = DAY_SECONDS * 7
    const val MONTH_SECONDS = DAY_SECONDS * 30
    const val YEAR_SECONDS = DAY_SECONDS * 365

    const val HOUR_MINUTES = 60
    const val DAY_MINUTES = HOUR_MINUTES * 24
    const val WEEK_MINUTES = DAY_MINUTES * 7
    const val MONTH_MINUTES = DAY_MINUTES * 30
    const val YEAR_MINUTES = DAY_MINUTES * 365

    /**
     * Sets the bit; setting an already-set bit leaves days unchanged.
     */
    fun addBit(days: Int, bit: Int) = days or bit

    /**
     * Clears the bit whether or not it was set: days=5, bit=4 gives 5 or 4 = 5, minus 4 = 1;
     * days=1, bit=4 gives 5 - 4 = 1.
     */
    fun removeBit(days: Int, bit: Int) = addBit(days, bit) - bit

    fun getSecondsToMillis(seconds: Int) = TimeUnit.SECONDS.toMillis(seconds.toLong())

    // New alarm at the next full or half hour with the default alarm ringtone
    fun createNewAlarm(): Alarm {
        val passedSeconds = TimeUtils.getPassedSeconds()
        // Takes the current hour and adds 30 when the minute is below 30, else 60, wrapping at
        // midnight. Examples: at 10:10 this gives 600+30=630 (10:30), and at 23:45 it gives
        // (1380+60)%1440=0 (00:00).
        val timeInMinutes = (passedSeconds / HOUR_SECONDS % 24 * 60 + if (passedSeconds / 60 % 60 >= 30) 60 else 30) % DAY_MINUTES
        val defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()
        return Alarm(0, timeInMinutes, 0, true, "默认铃声", defaultRingtone, "", 100, 10, true, 1, 0, 0, 0, 0)
    }

    fun formatMinutesToTimeString(minutes: Int): String {
        return formatSecondsToTimeString(minutes * 60)
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, and appends a localized plural phrase
     * for each non-zero part. For example, 3725 gives 1 hour, 2 minutes and 5 seconds. Zero or
     * negative input leaves every part unappended, so the zero-minutes phrase is returned.
     */
    fun formatSecondsToTimeString(seconds: Int): String {
        val days = seconds / DAY_SECONDS
        val hours = seconds % DAY_SECONDS / HOUR_SECONDS
        val minutes = (seconds % HOUR_SECONDS) / MINUTE_SECONDS
        val remainingSeconds = seconds % MINUTE_SECONDS
        val builder = StringBuilder()

        if (days > 0) {
            builder.append(String.format(MYMyApplication.get().resources.getQuantityString(R.plurals.plural_days, days, days)))
        }

        if (hours > 0) {
            builder.append(String.format(MYMyApplication.get().resources.getQuantityString(R.plurals.plural_hours, hours, hours)))
        }

        if (minutes > 0) {
            builder.append(String.format(MYMyApplication.get().resources.getQuantityString(R.plurals.plural_minutes, minutes, minutes)))
        }

        if (remainingSeconds > 0) {
            builder.append(String.format(MYMyApplication.get().resources.getQuantityString(R.plurals.plural_seconds, remainingSeconds, remainingSeconds)))
        }

        // Only the ends are trimmed; any spacing between parts comes from the plural strings
        // themselves.
        var formattedTime = builder.toString().trim()
        if (formattedTime.isEmpty()) {
            formattedTime =
                String.format(MYMyApplication.get().resources.getQuantityString(R.plurals.plural_minutes, 0, 0))
        }
        return formattedTime
    }

    var timerSeconds: Int
        set(value) = PrefsStore.put("timer_seconds", value)
        get() = PrefsStore.getInt("timer_seconds", 0)

    /**
     * Defaults to 3 when nothing has been stored.
     */
    var timerLabelId: Int
        set(value) = PrefsStore.put("timer_label_id", value)
        get() = PrefsStore.getInt("timer_label_id", 3)

    var scheduleId: Int
        set(value) = PrefsStore.put("schedule_id", value)
        get() = PrefsStore.getInt("schedule_id", 0)

    var birthdayId: Int
        set(value) = PrefsStore.put("birthday_id", value)
        get() = PrefsStore.getInt("birthday_id", 0)

    var commemorationDayId: Int
        set(value) = PrefsStore.put("commemoration_day_id", value)
        get() = PrefsStore.getInt("commemoration_day_id", 0)

    /**
     * Registered on the type hierarchy so that every TimerState subtype is written and read by
     * TimerStateAdapter.
     */
    val gson: Gson = GsonBuilder().registerTypeHierarchyAdapter(TimerState::class.java, TimerStateAdapter()).create()
    /**
     * The state is wrapped in StateWrapper for storage. An empty or missing stored string is read
     * as TimerState.Idle, so the getter gives Idle before the first write.
     */
    var timerState: TimerState
        get() {
            val serialized = PrefsStore.getString("timer_state")
            return if (TextUtils.isEmpty(serialized)) {
                TimerState.Idle
            } else {
                gson.fromJson(serialized, StateWrapper::class.java).state
            }
        }
        set(value) {
            PrefsStore.put("timer_state", gson.toJson(StateWrapper(value)))
        }

    var timerEnd: Boolean
        set(value) = PrefsStore.put("timer_end", value)
        get() = PrefsStore.getBoolean("timer_end")

    /**
     * The fixed request code together with FLAG_UPDATE_CURRENT means every call returns the same
     * PendingIntent, with its extras refreshed.
     */
    fun getOpenAlarmTabIntent(): PendingIntent {
        val intent = Intent(MYMyApplication.get(), MainActivity::class.java)
        intent.putExtra(OPEN_TAB, TAB_ALARM)

        return PendingIntent.getActivity(
            MYMyApplication.get(),
            OPEN_ALARMS_TAB_INTENT_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Returns the selected or unselected background for a weekday toggle.
     */
    fun getProperDayDrawable(context: Context, selected: Boolean): Drawable {
        val drawableId = if (selected) R.drawable.alarm_day_selected else R.drawable.alarm_day_unselected
        return context.resources.getDrawable(drawableId)
    }

    /**
     * triggerTime is in seconds from now. The show intent opens the alarm tab, and the operation
     * broadcasts to AlarmReceiver. Because getAlarmIntent is keyed by alarm.id, arming the same
     * alarm again replaces its previous clock.
     */
    fun setupAlarmClock(alarm: Alarm, triggerTime: Int) {
        val am = MYMyApplication.get().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val timeInMillis = System.currentTimeMillis() + triggerTime * 1000L

        val pendingIntent = getOpenAlarmTabIntent()
        val intent: PendingIntent = getAlarmIntent(alarm)
        // setAlarmClock registers an exact, user-visible alarm clock, so the system can report it
        // through nextAlarmClock, which getNextAlarm reads.
        am.setAlarmClock(AlarmManager.AlarmClockInfo(timeInMillis, pendingIntent), intent)
    }
    /**
     * Same as setupAlarmClock, but the operation comes from getScheduleIntent; repeat selects
     * which of the schedule's two intents is armed.
     */
    fun setupScheduleClock(schedule: Schedule, triggerTime: Int, repeat: Boolean = false) {
        val am = MYMyApplication.get().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val timeInMillis = System.currentTimeMillis() + triggerTime * 1000L

        val pendingIntent = getOpenAlarmTabIntent()
        val intent: PendingIntent = getScheduleIntent(schedule, repeat)
        am.setAlarmClock(AlarmManager.AlarmClockInfo(timeInMillis, pendingIntent), intent)
    }
    /**
     * Builds an intent equal to the armed one (same target, request code and no action), so
     * AlarmManager matches and removes it; the extras do not affect the match.
     */
    fun cancelAlarmClock(alarm: Alarm) {
        val am = MYMyApplication.get().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(getAlarmIntent(alarm))
    }

    /**
     * Joins the labels of all set bits in Monday-to-Sunday order, separated by spaces. For
     * example, days=5 gives the Monday and Wednesday labels. A mask with no bits set gives an
     * empty string.
     */
    private fun getSelectedDaysString(days: Int): String {
        var daysString = ""

        for ((i, dayBit) in dayBits.withIndex()) {
            if ((dayBit and days) != 0) {
                daysString += weekDays[i] + " "
            }
        }

        return daysString.trim().trimEnd(' ')
    }

    /**
     * Every-day and the two one-shot sentinels get fixed labels. Listed masks of consecutive days
     * get range labels; for example, 31 = 1+2+4+8+16 is Monday to Friday. Any other mask falls
     * back to listing the individual days.
     */
    fun getAlarmSelectedDaysString(days: Int): String {
        return when (days) {
            EVERYDAY_BIT -> {
                "每天"
            }
            TOMORROW_BIT -> {
                "无重复"
            }
            TODAY_BIT -> {
                "无重复"
            }
            7 -> {
                "周一到周三"
            }
            14 -> {
                "周二到周四"
            }
            28 -> {
                "周三到周五"
            }
            56 -> {
                "周四到周六"
            }
            112 -> {
                "周五到周日"
            }
            120 -> {
                "周四到周日"
            }
            124 -> {
                "周三到周日"
            }
            126 -> {
                "周二到周日"
            }
            63 -> {
                "周一到周六"
            }
            15 -> {
                "周一到周四"
            }
            31 -> {
                "周一到周五"
            }
            30 -> {
                "周二到周五"
            }
            3 -> {
                "周一到周二"
            }
            6 -> {
                "周二到周三"
            }
            12 -> {
                "周三到周四"
            }
            24 -> {
                "周四到周五"
            }
            48 -> {
                "周五到周六"
            }
            96 -> {
                "周六到周日"
            }
            62 -> {
                "周二到周六"
            }
            60 -> {
                "周三到周六"
            }
            else -> {
                getSelectedDaysString(days)
            }
        }
    }

    /**
     * Set only by setTimerRun in this object; the getter returns the PrefsStore boolean default
     * until then.
     */
    val timerRun: Boolean
        get() = PrefsStore.getBoolean("timer_delete_run")

    fun setTimerRun() {
        PrefsStore.put("timer_delete_run", true)
    }

    val timerRead: Boolean
        get() = PrefsStore.getBoolean("timer_delete_read")

    fun setTimerRead() {
        PrefsStore.put("timer_delete_read", true)
    }

    fun isScreenOn(): Boolean {
        val pm = MYMyApplication.get().getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isScreenOn
    }

    /**
     * Minutes since local midnight, used as the "now" in every scheduling calculation. For
     * example, 14:35 gives 14*60+35 = 875. Seconds are dropped here and subtracted separately by
     * the callers.
     */
    fun getCurrentDayMinutes(): Int {
        val calendar = Calendar.getInstance()
        var minutes = calendar[Calendar.HOUR_OF_DAY] * 60
        minutes += calendar[Calendar.MINUTE]
        return minutes
    }

    fun hideNotification(notificationId: Int) {
        val notificationManager =
            MYMyApplication.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    /**
     * Re-arms every enabled alarm without toasts. One-shot today alarms whose minute has already
     * been reached (<=) are skipped. Type 1 alarms use the weekday logic, and every other type
     * uses the interval logic.
     */
    fun rescheduleEnabledAlarms() {
        val alarms = AlarmClockUtils.getAlarmList().filter { it.isEnabled }
        for (alarm in alarms) {
            if (alarm.days == Config.TODAY_BIT && alarm.timeInMinutes <= getCurrentDayMinutes()) {
                continue
            } else {
                // The explicit false picks the arming overloads; the one-argument overloads only
                // compute text.
                if (alarm.type == 1)
                    scheduleNextNormalAlarm(alarm, false)
                else scheduleNextIntervalAlarm(alarm, false)
            }
        }
    }

    /**
     * The request code is the alarm id, and there is no action. Two alarms with different ids get
     * distinct PendingIntents, while the same id always maps to the same one.
     */
    fun getAlarmIntent(alarm: Alarm): PendingIntent {
        val intent = Intent(MYMyApplication.get(), AlarmReceiver::class.java)
        intent.putExtra(ALARM_ID, alarm.id)
        return PendingIntent.getBroadcast(MYMyApplication.get(), alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
    private fun getScheduleIntent(schedule: Schedule, repeat: Boolean): PendingIntent {
        val intent = Intent(MYMyApplication.get(), AlarmReceiver::class.java)
        intent.putExtra(SCHEDULE_ID, schedule.id)
        // The repeat clock has its own action, so it does not replace a pending reminder.
        intent.action = if (repeat) "$SCHEDULE_ID.repeat" else SCHEDULE_ID
        return PendingIntent.getBroadcast(MYMyApplication.get(), schedule.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Returns an empty string when AlarmManager reports no upcoming alarm clock. Otherwise it
     * returns the weekday label plus the formatted time.
     */
    fun getNextAlarm(): String {
        val alarmManager = MYMyApplication.get().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmTime: Long? = alarmManager.nextAlarmClock?.triggerTime
        if (alarmTime == null) {
            return ""
        }
        val calendar = Calendar.getInstance()
        val timeZone = TimeZone.getDefault()
        // The raw offset plus the DST saving in force now converts the UTC trigger time into local
        // wall-clock seconds before formatting.
        val offset = timeZone.rawOffset + if (timeZone.inDaylightTime(Date())) timeZone.dstSavings else 0
        calendar.timeInMillis = alarmTime
        // Maps Calendar's Sunday=1..Saturday=7 to a Monday-first index: Monday 2 gives (2+5)%7=0,
        // and Sunday 1 gives 6.
        val weekday = (calendar[Calendar.DAY_OF_WEEK] + 5) % 7
        return weekDays[weekday] + " " + TimeUtils.getFormattedTime(((alarmTime + offset) / 1000).toInt())
    }

    /**
     * Arms up to two clocks for a schedule: one reminder before it starts, and the next repeat
     * occurrence. The method returns at once when iSign is true.
     */
    fun scheduleNextSchedule(schedule: Schedule) {
        if (schedule.iSign) {
            return
        }
        val calendar = Calendar.getInstance()
        val currentDayMinutes = getCurrentDayMinutes()
        // Both the begin time and "now" are reduced to minute resolution, so a begin time in the
        // current minute still counts as not started. A parse failure counts as started, so no
        // reminder is set.
        val beginDateTime = "${schedule.beginYear}-${schedule.beginMonth}-${schedule.beginDay} ${schedule.beginHour}:${schedule.beginMinute}"
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val curDate = formatter.format(Calendar.getInstance().time)
        // Reminders only apply while the schedule has not started yet
        val notStarted = try {
            val beginDate = formatter.parse(beginDateTime)
            val nowDate = formatter.parse(curDate)
            beginDate.time >= nowDate.time
        } catch (e: ParseException) {
            e.printStackTrace()
            false
        }
        if (notStarted && schedule.remindList != null) {
            if (schedule.remindList!!.size > 0) {
                // Walks the reminders from last to first and arms only the first one still in the
                // future. Only one reminder clock per schedule id can be pending at a time.
                for (i in schedule.remindList!!.size - 1 downTo 0) {
                    if (schedule.remindList!![i].type > 1) {
                        // Minutes before the start at which to remind
                        val remindMinutes = if (schedule.remindList!![i].type < 9) {
                            schedule.remindList!![i].data
                        } else {
                            when (schedule.remindList!![i].customType) {
                                1 -> schedule.remindList!![i].data
                                2 -> schedule.remindList!![i].data * HOUR_MINUTES
                                3 -> schedule.remindList!![i].data * DAY_MINUTES
                                else -> 0
                            }
                        }
                        // Calendar days from today to the begin date, whose month is 1-based.
                        val daysUntilBegin = PrefsStore.daysBetween(
                            Date(), Date(schedule.beginYear - 1900, schedule.beginMonth - 1, schedule.beginDay))
                        // Remind time in minutes from today's midnight. For example, with a begin
                        // time of 09:00 one day ahead and a 30-minute lead, 0 + 540 + 1440 - 30 =
                        // 1950. At 20:00 (1200), that is 750 minutes away.
                        val remindTime = schedule.beginMinute + (schedule.beginHour * HOUR_MINUTES + daysUntilBegin * DAY_MINUTES) - remindMinutes
                        Log.e("scheduleNextSchedule", "$daysUntilBegin  $remindTime")
                        val triggersInMinutes = remindTime - currentDayMinutes
                        if (triggersInMinutes > 0) {
                            // Subtracting the current second makes the clock fire at the start of
                            // the target minute rather than a partial minute late.
                            setupScheduleClock(schedule, triggersInMinutes * 60 - calendar[Calendar.SECOND])
                            break
                        }
                    }
                }
            }
        }
        // The repeat clock is armed only when the end date is all zeros or forms a valid date
        // string, and repeatSetting is 1 or 2.
        if ((schedule.endYear == 0 && schedule.endMonth == 0 && schedule.enDay == 0
                    || PrefsStore.isValidDate("${schedule.endYear}-${schedule.endMonth}-${schedule.enDay} ${schedule.endHour}:${schedule.endMinute}"))
            && schedule.repeatSetting > 0
            && (schedule.repeatSetting == 1 || schedule.repeatSetting == 2)
        ) {
            // One-shot sentinels use timeInMinutes today or tomorrow directly, with no check that
            // the time is still ahead.
            if (schedule.days == Config.TODAY_BIT) {
                setupScheduleClock(schedule, (schedule.timeInMinutes - currentDayMinutes) * 60 - calendar[Calendar.SECOND], true)
            } else if (schedule.days == Config.TOMORROW_BIT) {
                setupScheduleClock(schedule, (schedule.timeInMinutes - currentDayMinutes + DAY_MINUTES) * 60 - calendar[Calendar.SECOND], true)
            } else {
                // Nine checks, from today through the same weekday eight days on. Today counts
                // only if its time is still ahead. For example, a Monday-only schedule at 08:00,
                // checked on Wednesday at 10:00, matches at i=5: (5*1440 + 480 - 600) = 7080
                // minutes.
                for (i in 0..7) {
                    val weekday = (calendar[Calendar.DAY_OF_WEEK] + 5) % 7
                    // 2^weekday rebuilds the weekday's bit (Monday 2^0 = 1, Sunday 2^6 = 64) to
                    // test it against days.
                    if ((schedule.days and 2.0.pow(weekday).toInt()) != 0
                        && (schedule.timeInMinutes > currentDayMinutes || i > 0)
                    ) {
                        setupScheduleClock(
                            schedule,
                            (i * DAY_MINUTES + (schedule.timeInMinutes - currentDayMinutes)) * 60 - calendar[Calendar.SECOND], true
                        )
                        return
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                }
            }
        }
    }

    /**
     * Arms the next occurrence and returns the wait as text, and optionally shows it in a toast.
     * Kotlin prefers the one-argument overload when only the alarm is passed, so callers must pass
     * shouldToast explicitly to arm the alarm.
     */
    fun scheduleNextNormalAlarm(alarm: Alarm, shouldToast: Boolean = false): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentDayMinutes = getCurrentDayMinutes()
        // The one-shot branches arm timeInMinutes today or tomorrow without checking whether that
        // time is still ahead.
        if (alarm.days == Config.TODAY_BIT) {
            val minutes = (alarm.timeInMinutes - currentDayMinutes)
            setupAlarmClock(alarm, minutes * 60 - calendar[Calendar.SECOND])
            val res = formatMinutesToTimeString(minutes)
            if (shouldToast){
                Toast.makeText(MYMyApplication.get(), "重复闹钟，${res}后再次响铃", Toast.LENGTH_LONG).show()
            }
            return res
        } else if (alarm.days == Config.TOMORROW_BIT) {
            val minutes = (alarm.timeInMinutes - currentDayMinutes + DAY_MINUTES)
            setupAlarmClock(alarm, minutes * 60 - calendar[Calendar.SECOND])
            val res = formatMinutesToTimeString(minutes)
            if (shouldToast){
                Toast.makeText(MYMyApplication.get(), "重复闹钟，${res}后再次响铃", Toast.LENGTH_LONG).show()
            }
            return res
        } else {
            val weekdayIndex = { day: Int -> (day + 5) % 7 }
            // Scans from today through the same weekday eight days on, returning at the first day
            // whose bit is set, where today counts only if its time is still ahead. For example,
            // an every-day alarm at 07:00 checked at 22:30 (1350) fails today. It matches at i=1
            // with 420-1350+1440 = 510 minutes.
            for (i in 0..7) {
                Log.e("scheduleNextNormalAlarm", "" + i)
                if (((2.0.pow(weekdayIndex(calendar[Calendar.DAY_OF_WEEK]))).toInt() and alarm.days) != 0) {
                    if (alarm.timeInMinutes > currentDayMinutes || i > 0) {
                        val minutes = (alarm.timeInMinutes - currentDayMinutes)+i * DAY_MINUTES
                        setupAlarmClock(alarm, minutes * 60 - calendar[Calendar.SECOND])
                        val res = formatMinutesToTimeString(minutes)
                        if (shouldToast){
                            Toast.makeText(MYMyApplication.get(), "重复闹钟，${res}后再次响铃", Toast.LENGTH_LONG).show()
                        }
                        return res
                    }
                }
                calendar.add(
                    Calendar.DAY_OF_MONTH,
                    1
                ) // Add one day so we don't check today's alarm.
            }
            // Reached only when no weekday bit matches, for example days = 0; nothing is armed.
            return ""
        }
    }

    /**
     * Computes the same wait text as the arming overload, using the same branches and weekday
     * scan, but arms nothing and shows no toast.
     */
    fun scheduleNextNormalAlarm(alarm: Alarm): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentDayMinutes = getCurrentDayMinutes()
        if (alarm.days == Config.TODAY_BIT) {
            return formatMinutesToTimeString(alarm.timeInMinutes - currentDayMinutes)
        }
        if (alarm.days == Config.TOMORROW_BIT) {
            return formatMinutesToTimeString(alarm.timeInMinutes - currentDayMinutes + DAY_MINUTES)
        }
        val weekdayIndex = { day: Int -> (day + 5) % 7 }
        for (i in 0..7) {
            if ((alarm.days and (2.0.pow(weekdayIndex(calendar[Calendar.DAY_OF_WEEK]))).toInt()) != 0
                && (alarm.timeInMinutes > currentDayMinutes || i > 0)
            ) {
                return formatMinutesToTimeString(i * DAY_MINUTES + (alarm.timeInMinutes - currentDayMinutes))
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return ""
    }

    /**
     * Arms an interval alarm. Without a positive interval or a valid begin date string, it fires
     * once at timeInMinutes on the begin date. Otherwise it fires at the next whole multiple of
     * the interval counted from the begin date and time.
     */
    fun scheduleNextIntervalAlarm(alarm: Alarm, shouldToast: Boolean = false): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentDayMinutes = getCurrentDayMinutes()
        // The total interval in minutes, with each month counted as 30 days.
        val duration = alarm.delayTimeMinutes + alarm.delayTimeHour * HOUR_MINUTES + alarm.delayTimeDay * DAY_MINUTES + alarm.delayTimeMonth * MONTH_MINUTES
        val triggersInMinutes = if (duration<=0 || !PrefsStore.isValidDate("${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay} ${alarm.beginDateHour}:${alarm.beginDateMinute}")) (alarm.timeInMinutes - currentDayMinutes) + (PrefsStore.daysBetween(
            Date(), Date(alarm.beginDateYear - 1900, alarm.beginDateMonth - 1, alarm.beginDateDay))) * DAY_MINUTES else {
            val beginDateTime = "${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay} ${alarm.beginDateHour}:${alarm.beginDateMinute}"
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val curDate = formatter.format(Calendar.getInstance().time)
            // deltaMin is whole minutes from begin to now. If the begin time is still ahead, the
            // wait is the remaining gap. Otherwise the wait is duration - deltaMin % duration; for
            // example, with a begin time of 10:00, a 90-minute interval and now at 13:20, deltaMin
            // is 200, giving 90 - 20 = 70 minutes (14:30). An exact multiple waits a full
            // interval. If parsing fails, deltaMin stays -1 and the wait is 1 minute.
            var deltaMin = -1L;
            try {
                val beginDate = formatter.parse(beginDateTime)
                val nowDate = formatter.parse(curDate)
                deltaMin = (nowDate.time - beginDate!!.time) / (1000 * 60)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            (if (deltaMin < 0) -deltaMin else duration.toLong() - deltaMin % duration).toInt()
        }
        Log.e("updateCommemorationDay6", "" + triggersInMinutes)
        // Nothing is armed unless the trigger is at least one minute away; otherwise an empty
        // string is returned.
        if (triggersInMinutes<1) return ""
        setupAlarmClock(alarm, triggersInMinutes * 60 - calendar[Calendar.SECOND])
        val res = formatMinutesToTimeString(triggersInMinutes)
        if (shouldToast){
            Toast.makeText(MYMyApplication.get(), "重复闹钟，${res}后再次响铃", Toast.LENGTH_LONG).show()
        }
        return res
    }
    /**
     * Text-only preview: it uses only the begin date plus timeInMinutes, ignores the interval, and
     * arms nothing.
     */
    fun scheduleNextIntervalAlarm(alarm: Alarm): String{
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentDayMinutes = getCurrentDayMinutes()
        val triggersInMinutes = (alarm.timeInMinutes - currentDayMinutes) + (PrefsStore.daysBetween(
            Date(), Date(alarm.beginDateYear - 1900, alarm.beginDateMonth - 1, alarm.beginDateDay))) * DAY_MINUTES
        Log.e("scheduleNextIntervalAlarm", "" + triggersInMinutes)
        // A time that has already passed is shown as timeInMinutes tomorrow.
        if (triggersInMinutes<=0) return formatMinutesToTimeString(alarm.timeInMinutes - currentDayMinutes + DAY_MINUTES)
        return formatMinutesToTimeString(triggersInMinutes)
    }

    /**
     * Stored under the same key string as the ALARM_ID intent extra.
     */
    var alarmId: Int
        get() = PrefsStore.getInt(ALARM_ID, 0)
        set(id) {
            PrefsStore.put(ALARM_ID, id)
        }
    /**
     * Uses a plain Gson with no custom adapters. Storing null writes the JSON literal null, which
     * reads back as null.
     */
    var alarmLastConfig: Alarm?
        get(){
            return Gson()
                .fromJson(PrefsStore.getString("alarm_last_config"), Alarm::class.java)
        }
        set(v) {
            PrefsStore.put("alarm_last_config", Gson().toJson(v))
        }
    /**
     * Both values default to 0 when unset.
     */
    var earphone: Int
        get() = PrefsStore.getInt("alarm_earphone", 0)
        set(value) {
            PrefsStore.put("alarm_earphone", value)
        }

    var style: Int
        get() = PrefsStore.getInt("alarm_style", 0)
        set(value) {
            PrefsStore.put("alarm_style", value)
        }
}
