/*
 * Shows the ringing screen for an alarm, a schedule reminder or a finished countdown, chosen in
 * initD from the intent's extras. For an alarm or the countdown, startRinging plays a looping
 * sound on the alarm stream and may vibrate. Dismiss, snooze, back and onDestroy all end in
 * stopRinging, which is harmless to repeat because it nulls the player and vibrator.
 * dismissReminder decides whether an alarm is switched off or set for its next time; snooze sets
 * it again after its delay.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import org.greenrobot.eventbus.EventBus

/**
 * Ringing screen. With "alarm_id" it rings that alarm; with "schedule_id" it shows the schedule's
 * reminder dialog; with neither it is the end of the countdown.
 */
class ReminderActivityTT : MYBaseActivity() {
    /**
     * Set only when an alarm id resolves; null stands for the countdown case, which
     * dismissReminder and snooze rely on.
     */
    private var alarm: Alarm? = null
    private var player: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    override fun setLayoutId(): Int = R.layout.activity_reminder

    override fun initV(savedInstanceState: Bundle?) {
        // These flags let the screen appear over the lock screen, wake the display and keep it on
        // while ringing.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        findViewById<View>(R.id.reminder_dismiss).setOnClickListener { dismissReminder() }
        findViewById<View>(R.id.reminder_snooze).setOnClickListener { snooze() }
    }

    override fun initD() {
        // A schedule id wins over an alarm id; that case plays no sound and closes when its dialog
        // is dismissed.
        if (intent.hasExtra(Config.SCHEDULE_ID)) {
            val schedule = ScheduleUtils.getScheduleWithId(intent.getIntExtra(Config.SCHEDULE_ID, -1))
            if (schedule == null) {
                finish()
                return
            }
            val dialog = ScheduleRemindDialog(this, schedule)
            dialog.setOnDismissListener { finish() }
            dialog.show()
            return
        }
        val timeView = findViewById<TextView>(R.id.reminder_time)
        // Without an alarm id this is the countdown end: snooze hidden, default alarm sound at
        // full volume, with vibration.
        if (!intent.hasExtra(Config.ALARM_ID)) {
            timeView.text = "计时结束"
            findViewById<View>(R.id.reminder_snooze).visibility = View.GONE
            startRinging(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), 100, true)
            return
        }
        val alarm = AlarmClockUtils.getAlarmWithId(intent.getIntExtra(Config.ALARM_ID, -1))
        // An id with no stored alarm closes the screen without ringing.
        if (alarm == null) {
            finish()
            return
        }
        this.alarm = alarm
        // The % 24 wraps the hour into one day: 1500 minutes shows as 01:00.
        timeView.text = String.format("%02d:%02d", alarm.timeInMinutes / 60 % 24, alarm.timeInMinutes % 60)
        findViewById<TextView>(R.id.reminder_label).text = alarm.label
        startRinging(Uri.parse(alarm.soundUri), alarm.volume, alarm.isVibrate)
    }

    private fun startRinging(uri: Uri, volume: Int, vibrate: Boolean) {
        player = MediaPlayer().apply {
            setAudioStreamType(AudioManager.STREAM_ALARM)
            setDataSource(this@ReminderActivityTT, uri)
            isLooping = true
            // volume is a percentage: 60 becomes 0.6 on both channels.
            setVolume(volume / 100f, volume / 100f)
            // prepare runs synchronously on the main thread before playback starts.
            prepare()
            start()
        }
        if (vibrate) {
            // The pattern waits 0 ms, vibrates 800 ms, pauses 800 ms, and repeat index 0 loops it
            // until cancel.
            vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?
            vibrator?.vibrate(longArrayOf(0, 800, 800), 0)
        }
    }

    private fun stopRinging() {
        player?.stop()
        player?.release()
        player = null
        vibrator?.cancel()
        vibrator = null
    }

    /**
     * A one-shot alarm (weekday alarm without days, interval alarm without interval) is turned
     * off; any other is armed for its next time. For the countdown, Finished is posted.
     */
    private fun dismissReminder() {
        stopRinging()
        val current = alarm
        if (current == null) {
            EventBus.getDefault().post(TimerState.Finished)
            finish()
            return
        }
        // A weekday alarm (type 1) is one-shot when days is negative; any other type is one-shot
        // when all four interval parts are 0 or less. Example: 0 months, 0 days, 2 hours, 0
        // minutes repeats.
        val oneShot = if (current.type == 1) current.days < 0 else current.delayTimeMonth <= 0 && current.delayTimeDay <= 0 && current.delayTimeHour <= 0 && current.delayTimeMinutes <= 0
        if (oneShot) {
            current.isEnabled = false
            AlarmClockUtils.updateAlarm(current)
        } else if (current.type == 1) {
            // Repeating alarms stay enabled and are handed to Config with true to get their next
            // time.
            Config.scheduleNextNormalAlarm(current, true)
        } else {
            Config.scheduleNextIntervalAlarm(current, true)
        }
        finish()
    }

    // Back ends the ring as the dismiss button does.
    override fun onBackPressed() {
        dismissReminder()
    }

    // Rings again after the alarm's snooze length.
    private fun snooze() {
        stopRinging()
        // The delay in minutes is multiplied by Config.MINUTE_SECONDS before setupAlarmClock; for
        // the countdown, alarm is null and nothing is set.
        alarm?.let { Config.setupAlarmClock(it, it.delayTimeInMinutes * Config.MINUTE_SECONDS) }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player when the screen goes away without a button press.
        stopRinging()
    }
}
