package com.jp.camera.honeyedface.ui.alarm

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import common.permission.result.PermissionResult
import java.text.DecimalFormat

/**
 * Turns an alarm broadcast into a launch of ReminderActivityTT.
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
            // Broadcasts without "alarm_id" are ignored.
            if (intent.extras!!.containsKey("alarm_id")) {
                Log.e("AlarmReceiver","ALARM_ID")
                // Yields -1 if the extra is not an Int.
                val alarmId = intent.getIntExtra("alarm_id", -1)
                val intent = Intent(context, ReminderActivityTT::class.java)
                // Needed because a receiver's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("alarm_id", alarmId)
                context.startActivity(intent)
            }
        }
    }
}
