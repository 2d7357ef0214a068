/*
 * The key check runs only when the intent has extras. ALARM_ID takes precedence over SCHEDULE_ID,
 * and either id is passed on to the same activity. The boot-action check runs separately
 * afterwards, so one intent can take both paths.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import common.permission.result.PermissionResult
import java.text.DecimalFormat

/**
 * Turns an alarm or schedule broadcast into a launch of ReminderActivityTT, and re-arms the
 * enabled alarms after a reboot.
 */
class AlarmReceiver : BroadcastReceiver() {

    var remindDialog: RemindDialog? = null
    var scheduleRemindDialog: ScheduleRemindDialog? = null
    var builder: PermissionResult? = null
    var decimalFormat: DecimalFormat = DecimalFormat("00")
    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("AlarmReceiver","---------------------")
        if (intent.extras != null) {
            // An alarm opens the ringing screen; a schedule opens it with its reminder.
            if (intent.extras!!.containsKey(Config.ALARM_ID)) {
                Log.e("AlarmReceiver","ALARM_ID")
                // getIntExtra returns -1 when the key maps to a non-int value, and the activity
                // receives that -1.
                val alarmId = intent.getIntExtra(Config.ALARM_ID, -1)
                val reminderIntent = Intent(context, ReminderActivityTT::class.java)
                // A receiver's context is not an activity, so starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                reminderIntent.putExtra(Config.ALARM_ID, alarmId)
                context.startActivity(reminderIntent)
            } else if (intent.extras!!.containsKey(Config.SCHEDULE_ID)) {
                context.startActivity(Intent(context, ReminderActivityTT::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Config.SCHEDULE_ID, intent.getIntExtra(Config.SCHEDULE_ID, -1)))
            }
        }
        // This is tested whether or not the intent had extras, so a boot broadcast is never
        // blocked by the id branches above.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) Config.rescheduleEnabledAlarms()
    }
}
