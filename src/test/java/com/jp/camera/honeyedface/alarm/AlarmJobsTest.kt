/*
 * Drives the alarm tab of the main screen under Robolectric: the empty list and the first-run
 * guide, the normal and interval editors, switching and deleting rows, the ringing screen, the
 * countdown timer and schedule reminders. Each test opens the tab through openAlarmTab, acts on it
 * through taps, touches and direct pending-intent sends, then checks both the stored alarm data
 * and the alarms left in the shadow AlarmManager. setUp fixes the clock with useTestClock and
 * gives every media source an empty MediaInfo, so a MediaPlayer given any ringtone URI does not
 * fail for lack of media info; tearDown calls reset after every test. Expected ring times come
 * from dayAt and nextAt read off the same clock and are compared within two seconds by
 * assertArmedAt.
 */
package com.jp.camera.honeyedface.alarm

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.graphics.PixelFormat
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.text.format.DateUtils
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.follow
import com.jp.camera.honeyedface.idle
import com.jp.camera.honeyedface.layout
import com.jp.camera.honeyedface.reset
import com.jp.camera.honeyedface.tap
import com.jp.camera.honeyedface.touch
import com.jp.camera.honeyedface.useTestClock
import com.jp.camera.honeyedface.ui.MainActivity
import com.jp.camera.honeyedface.ui.alarm.AddEditAlarmTipDialog
import com.jp.camera.honeyedface.ui.alarm.AddIntervalAlarmActivity
import com.jp.camera.honeyedface.ui.alarm.AddNormalAlarmActivity
import com.jp.camera.honeyedface.ui.alarm.Alarm
import com.jp.camera.honeyedface.ui.alarm.AlarmClockFragmentTT
import com.jp.camera.honeyedface.ui.alarm.AlarmClockUtils
import com.jp.camera.honeyedface.ui.alarm.Config
import com.jp.camera.honeyedface.ui.alarm.HelpNotesActivity
import com.jp.camera.honeyedface.ui.alarm.HelpNotesDetailsActivity
import com.jp.camera.honeyedface.ui.alarm.ReminderActivityTT
import com.jp.camera.honeyedface.ui.alarm.RemindSettingBean
import com.jp.camera.honeyedface.ui.alarm.Schedule
import com.jp.camera.honeyedface.ui.alarm.ScheduleUtils
import com.jp.camera.honeyedface.ui.alarm.TimerService
import com.jp.camera.honeyedface.ui.alarm.TimerState
import com.jp.camera.honeyedface.ui.alarm.TimerStopService
import com.jp.camera.honeyedface.ui.alarm.startTimerService
import com.shawnlin.numberpicker.NumberPicker
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.Calendar
import kotlin.math.abs

/** Jobs L1–L8: the alarm tab, its editors, the ringing screen, the countdown and schedule reminders. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlarmJobsTest {
    /**
     * A getter rather than a stored value, so every access returns the application of the
     * environment the current test runs in.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Wrapped in a fresh shadow on each access; its scheduledAlarms list holds only what the code
     * under test has set and not cancelled.
     */
    private val alarms: ShadowAlarmManager
        get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun setUp() {
        useTestClock()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun tearDown() = reset()

    /**
     * Builds and sets up a new MainActivity, clicks ll_three to switch to the alarm tab, and idles
     * after each step so queued main-looper work runs. single() fails the test if there are no
     * alarm fragments or several. A second call builds a second activity, which is how a test sees
     * rows inserted after the first open.
     */
    private fun openAlarmTab(): Pair<MainActivity, AlarmClockFragmentTT> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.ll_three).performClick()
        idle()
        return main to main.supportFragmentManager.fragments.filterIsInstance<AlarmClockFragmentTT>().single()
    }

    /**
     * Takes the head of the queue of activities started by from and hands it to the imported
     * follow with the class expected; each call consumes one started intent.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T = follow(shadowOf(from).nextStartedActivity, cls)

    /**
     * Taps the create button, then the chosen type option. Any option other than
     * iv_normal_alarm_clock_type is treated as the interval editor.
     */
    private fun openEditor(main: MainActivity, frag: AlarmClockFragmentTT, option: Int): Activity {
        tap(frag.requireView().findViewById(R.id.bt_alarm))
        tap(frag.requireView().findViewById(option))
        return follow(main, if (option == R.id.iv_normal_alarm_clock_type) AddNormalAlarmActivity::class.java else AddIntervalAlarmActivity::class.java)
    }

    /**
     * The activity is laid out first because a RecyclerView only has child rows once it has been
     * measured and laid out; without it childCount can read 0.
     */
    private fun rows(frag: AlarmClockFragmentTT): RecyclerView {
        layout(frag.requireActivity())
        return frag.requireView().findViewById(R.id.rcv_alarm_list)
    }

    /** A finger drags [row] to the left by half its width. */
    private fun swipeLeft(row: View) {
        // Window coordinates are used because the events are dispatched to the root view, not to
        // the row itself.
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        val y = at[1] + row.height / 2f
        // The finger lands 10 px inside the right edge so the down event falls within the row.
        var x = at[0] + row.width - 10f
        row.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten moves of width/20 each add up to half the width; for a 400 px row at x 0, x goes
        // from 390 to 190 in 20 px steps, 16 ms apart, with the up event at 180 ms.
        for (t in 1..10) {
            x -= row.width / 20f
            row.rootView.dispatchTouchEvent(MotionEvent.obtain(0, t * 16L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        row.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 180, MotionEvent.ACTION_UP, x, y, 0))
        // Half a second of looper time lets any settle animation after the release finish before
        // the delete panel is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Today (or [daysAhead] days on) at this minute of the day, seconds 0. */
    private fun dayAt(minuteOfDay: Int, daysAhead: Int = 0): Long {
        val c = Calendar.getInstance()
        // The minute of the day splits into hour and minute, e.g. 785 gives 13:05.
        c.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60)
        c.set(Calendar.MINUTE, minuteOfDay % 60)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        // Adding days after setting the time lets Calendar roll over month and year ends, e.g. the
        // 31st plus one day becomes the 1st of the next month.
        c.add(Calendar.DAY_OF_MONTH, daysAhead)
        return c.timeInMillis
    }

    /** The first time at this minute of the day after now. */
    private fun nextAt(minuteOfDay: Int): Long =
        dayAt(minuteOfDay).let { if (it <= System.currentTimeMillis()) dayAt(minuteOfDay, 1) else it }

    /**
     * Requires exactly one pending alarm, so duplicate arming fails as well as missing arming; the
     * trigger must be within two seconds of expected.
     */
    private fun assertArmedAt(expected: Long) {
        val armed = alarms.scheduledAlarms
        assertEquals(1, armed.size)
        assertTrue("armed ${armed[0].triggerAtTime}, expected $expected", abs(armed[0].triggerAtTime - expected) < 2000)
    }

    /**
     * An enabled alarm ringing every day at minuteOfDay with the given id and label; the ringtone
     * name, ringtone URI and the two trailing numbers are the same for every test.
     */
    private fun everyday(id: Int, minuteOfDay: Int, label: String) =
        Alarm(id, minuteOfDay, Config.EVERYDAY_BIT, true, "默认铃声", "content://settings/system/alarm_alert", label, 100, 10)

    /**
     * An empty store shows the empty view and hides the list; two stored alarms appear newest
     * first with time and day text, and the guide does not return.
     */
    @Test
    fun l1_listShowsStoredAlarmsNewestFirstOrTheEmptyView() {
        val (main, frag) = openAlarmTab()
        val view = frag.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_alarm_empty).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.rcv_alarm_list).visibility)
        // first-run guide over the create button; a tap closes it for good
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        // The guide is the last child added to the content view; after one tap it is no longer a
        // child at all.
        val guide = content.getChildAt(content.childCount - 1)
        tap(guide)
        assertEquals(-1, content.indexOfChild(guide))
        // The create button reveals the type options, checked here through the interval option.
        tap(view.findViewById(R.id.bt_alarm))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_interval_alarm_clock_type).visibility)

        // Inserted with ids 1 and 2; newest first puts the 13:05 alarm in the first row.
        AlarmClockUtils.insertAlarm(everyday(1, 7 * 60, "起床"))
        AlarmClockUtils.insertAlarm(everyday(2, 13 * 60 + 5, "午睡"))
        // A fresh activity is opened so the list is built from storage with the new rows.
        val (_, again) = openAlarmTab()
        val list = rows(again)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.childCount)
        assertEquals("午睡", text(list.getChildAt(0), R.id.tv_alarm_label))
        assertEquals("13:05", text(list.getChildAt(0), R.id.tv_alarm_time))
        assertEquals("每天", text(list.getChildAt(0), R.id.tv_alarm_days))
        val contentAgain = again.requireActivity().findViewById<ViewGroup>(android.R.id.content)
        // The content view now holds only its own layout: the guide closed earlier stays closed.
        assertEquals(1, contentAgain.childCount)
    }

    /**
     * Pausing, stopping and resuming three times must not leave extra ticking callbacks behind.
     */
    @Test
    fun l1_leavingAndComingBackKeepsOneClockTick() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        controller.get().findViewById<View>(R.id.ll_three).performClick()
        idle()
        val frag = controller.get().supportFragmentManager.fragments.filterIsInstance<AlarmClockFragmentTT>().single()
        // Each round runs the full stop and restart path of the activity and its fragment.
        repeat(3) { controller.pause().stop().restart().start().resume() }
        val before = frag.passedSeconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Exactly one more second: if every resume had started its own tick, passedSeconds would
        // rise by more than one.
        assertEquals(before + 1, frag.passedSeconds)
    }

    /**
     * Saves an every-day alarm through the normal editor and checks that it is stored, listed and
     * armed exactly once.
     */
    @Test
    fun l2_savedWeekdayAlarmIsListedAndArmedOnce() {
        // Storage permissions are granted before the editor opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val (main, frag) = openAlarmTab()
        val editor = openEditor(main, frag, R.id.iv_normal_alarm_clock_type)
        val tip = editor.findViewById<TextView>(R.id.add_normal_alarm_time_tip)
        // The tip line is a fixed prefix followed by the time left until the ring.
        assertTrue(tip.text.startsWith("提示：距离响铃还有 "))
        // a tap on the number below the shown minute moves the time one minute on
        val hours = editor.findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours)
        val minutes = editor.findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes)
        val shown = minutes.value
        touch(minutes, 0.9f)
        // The value wraps at the top, so 59 becomes 0.
        assertEquals((shown + 1) % 60, minutes.value)
        val time = hours.value * 60 + minutes.value
        // The tip must equal the prefix plus the text scheduleNextNormalAlarm gives for an
        // every-day alarm at the picked time.
        assertEquals("提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(everyday(0, time, "")), tip.text.toString())
        // the label through its dialog
        touch(editor.findViewById(R.id.add_normal_alarm_name))
        // The newest dialog is the naming dialog opened by the touch above; its OK button writes
        // the label back to the editor.
        val naming = ShadowDialog.getLatestDialog()
        naming.findViewById<EditText>(R.id.tt_et_name).setText("晨跑")
        touch(naming.findViewById(R.id.tt_tv_ok))
        val days = editor.findViewById<ViewGroup>(R.id.add_normal_alarm_days_holder)
        // Clicking every day child once; the stored days must then equal EVERYDAY_BIT.
        for (i in 0 until days.childCount) days.getChildAt(i).performClick()
        touch(editor.findViewById(R.id.add_normal_alarm_add))
        // Saving shows exactly one AddEditAlarmTipDialog, and confirming it finishes the editor.
        val tips = ShadowDialog.getShownDialogs().filterIsInstance<AddEditAlarmTipDialog>()
        assertEquals(1, tips.size)
        touch(tips[0].findViewById(R.id.add_edit_alarm_tip_i_know_sure))

        assertTrue(editor.isFinishing)
        // single() also proves that saving stored one alarm, not two.
        val saved = AlarmClockUtils.getAlarmList().single()
        assertEquals(Config.EVERYDAY_BIT, saved.days)
        assertEquals("晨跑", saved.label)
        assertEquals(time, saved.timeInMinutes)
        // Armed once, at the next coming occurrence of the picked minute: today if still ahead,
        // otherwise tomorrow.
        assertArmedAt(nextAt(time))
        val list = rows(frag)
        assertEquals("每天", text(list.getChildAt(0), R.id.tv_alarm_days))
    }

    /**
     * Saves an interval alarm with a two-hour step and checks its type, step, first ring and row
     * text.
     */
    @Test
    fun l3_savedIntervalAlarmIsListedAndArmedAtItsStart() {
        val (main, frag) = openAlarmTab()
        val editor = openEditor(main, frag, R.id.iv_interval_alarm_clock_type)
        editor.findViewById<NumberPicker>(R.id.add_interval_alarm_delay_hour).value = 2
        // Saved by a plain click followed by an idle so the save and the arming both run.
        editor.findViewById<View>(R.id.add_interval_alarm_add).performClick()
        idle()

        assertTrue(editor.isFinishing)
        val saved = AlarmClockUtils.getAlarmList().single()
        assertEquals(2, saved.type)
        assertEquals(2, saved.delayTimeHour)
        // the first ring is the start (today at the chosen time), then every 2 hours
        var expected = dayAt(saved.timeInMinutes)
        while (expected <= System.currentTimeMillis()) expected += 2 * DateUtils.HOUR_IN_MILLIS
        assertArmedAt(expected)
        // The row shows the interval text in place of weekdays.
        assertEquals("间隔2时", text(rows(frag).getChildAt(0), R.id.tv_alarm_days))
    }

    @Test
    fun l3_monthIntervalAlarmIsArmedWeeksAhead() {
        // began two days ago at this minute, every month: next in 28 days
        val begin = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -2); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val hour = begin[Calendar.HOUR_OF_DAY]
        val minute = begin[Calendar.MINUTE]
        // Calendar months are zero-based, so the stored begin month is MONTH + 1; type 2 with
        // delayTimeMonth 1 makes a monthly interval alarm.
        AlarmClockUtils.insertAlarm(
            everyday(8, hour * 60 + minute, "账单").copy(
                type = 2, delayTimeMonth = 1, beginDateYear = begin[Calendar.YEAR], beginDateMonth = begin[Calendar.MONTH] + 1,
                beginDateDay = begin[Calendar.DAY_OF_MONTH], beginDateHour = hour, beginDateMinute = minute
            )
        )
        val (_, frag) = openAlarmTab()
        val row = rows(frag).getChildAt(0)
        // The ring is expected 30 days after begin, which is 28 days from now, and the row's
        // next-ring text counts those 28 days.
        assertArmedAt(begin.timeInMillis + 30 * DateUtils.DAY_IN_MILLIS)
        assertEquals("28天后响铃", text(row, R.id.tv_alarm_next))
    }

    @Test
    fun l4_switchOffCancelsAndDeleteRemoves() {
        // One hour after the current minute, wrapped past midnight by the modulo, so it is always
        // ahead today or early tomorrow.
        val minute = (Config.getCurrentDayMinutes() + 60) % Config.DAY_MINUTES
        AlarmClockUtils.insertAlarm(everyday(5, minute, "跑步"))
        val (main, frag) = openAlarmTab()
        // Laying out the rows builds the list; opening the tab has armed the stored alarm by the
        // time of the check.
        rows(frag)
        assertArmedAt(nextAt(minute))
        // the first-run guide lies over the tab until it is tapped away
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        touch(content.getChildAt(content.childCount - 1))
        assertEquals(1, content.childCount)

        val row = rows(frag).getChildAt(0) as ViewGroup
        // Unchecking stores the alarm as disabled and leaves no pending alarm at all.
        touch(row.findViewById<CheckBox>(R.id.alarm_checkbox))
        assertFalse(AlarmClockUtils.getAlarmWithId(5)!!.isEnabled)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // the delete panel lies under the row until the row is dragged to the left
        assertEquals(PixelFormat.OPAQUE, row.getChildAt(1).background?.opacity)
        swipeLeft(row)
        // Delete asks first; tt_tv_save in the confirmation dialog removes the row and the empty
        // view returns.
        touch(row.findViewById(R.id.tv_delete))
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.tt_tv_save))
        assertTrue(AlarmClockUtils.getAlarmList().isEmpty())
        assertEquals(View.VISIBLE, frag.requireView().findViewById<View>(R.id.ll_alarm_empty).visibility)

        // an alarm stored without days is not switched on: its row stays off, as it is stored
        AlarmClockUtils.insertAlarm(everyday(6, minute, "").copy(days = 0, isEnabled = false))
        val (_, again) = openAlarmTab()
        touch(rows(again).getChildAt(0).findViewById<CheckBox>(R.id.alarm_checkbox))
        // The row is read again after the touch in case the list rebuilt its views.
        assertFalse(rows(again).getChildAt(0).findViewById<CheckBox>(R.id.alarm_checkbox).isChecked)
        assertFalse(AlarmClockUtils.getAlarmWithId(6)!!.isEnabled)
    }

    /**
     * A fired alarm opens the ringing screen with label, time and vibration; Back stops the ring
     * and arms the next day.
     */
    @Test
    fun l5_firedAlarmOpensRingingScreenAndBackArmsTheNextDay() {
        // The minute just before now, wrapped so that minute 0 gives the day's last minute; its
        // next ring is therefore close to a day away.
        val minute = (Config.getCurrentDayMinutes() + Config.DAY_MINUTES - 1) % Config.DAY_MINUTES
        val alarm = everyday(7, minute, "上班")
        AlarmClockUtils.insertAlarm(alarm)
        Config.setupAlarmClock(alarm, 0)
        // Sending the single pending intent stands in for the alarm going off.
        alarms.scheduledAlarms.single().operation!!.send()
        idle()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ReminderActivityTT::class.java.name, started.component!!.className)
        // The ringing screen is built from the started intent so it gets the same extras.
        val ringing = Robolectric.buildActivity(ReminderActivityTT::class.java, started).setup().get()
        assertEquals("上班", ringing.findViewById<TextView>(R.id.reminder_label).text.toString())
        // Time shown zero-padded as hours and minutes, e.g. minute 425 gives 07:05.
        assertEquals(String.format("%02d:%02d", minute / 60, minute % 60), ringing.findViewById<TextView>(R.id.reminder_time).text.toString())
        assertTrue(shadowOf(ringing.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)

        // Back ends the ring as the dismiss button does
        ringing.onBackPressed()
        assertTrue(ringing.isFinishing)
        assertFalse(shadowOf(ringing.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        // After the ring ends, exactly one alarm is armed, at the next occurrence of the same
        // minute.
        assertArmedAt(nextAt(minute))
    }

    @Test
    fun l6_helpNotesOpenABrandPage() {
        val (main, frag) = openAlarmTab()
        val editor = openEditor(main, frag, R.id.iv_normal_alarm_clock_type)
        tap(editor.findViewById(R.id.add_normal_alarm_explain_tip))
        val help = follow(editor, HelpNotesActivity::class.java)
        tap(help.findViewById(R.id.help_notes_xiaomi))
        val page = follow(help, HelpNotesDetailsActivity::class.java)
        assertEquals("帮助须知-小米", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertNotNull(page.findViewById<View>(R.id.help_notes_details_image).background)
    }

    @Test
    fun l7_countdownRunsToTheRingingScreenAndPauseKeepsTheRest() {
        val looper = shadowOf(Looper.getMainLooper())
        // The countdown is driven only by EventBus posts and looper time: Start(2) gives
        // Running(1) after one second and Finish(0) after two.
        EventBus.getDefault().post(TimerState.Start(2))
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(TimerState.Running(1), Config.timerState)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(TimerState.Finish(0), Config.timerState)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val ringing = Robolectric.buildActivity(ReminderActivityTT::class.java, started).setup().get()
        assertEquals("计时结束", ringing.findViewById<TextView>(R.id.reminder_time).text.toString())
        // Dismissing the ring moves the timer state from Finish to Finished.
        ringing.findViewById<View>(R.id.reminder_dismiss).performClick()
        assertEquals(TimerState.Finished, Config.timerState)

        EventBus.getDefault().post(TimerState.Start(5))
        looper.idleFor(Duration.ofSeconds(2))
        // in the background the running countdown is held by the foreground service, until it is told to stop
        startTimerService(app)
        val service = Robolectric.buildService(TimerService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
            .create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification.smallIcon)
        EventBus.getDefault().post(TimerStopService)
        // Posting TimerStopService takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)
        EventBus.getDefault().post(TimerState.Pause(3))
        looper.idleFor(Duration.ofSeconds(4))
        // Four more seconds pass after Pause(3) and the state is still Paused(3): a paused
        // countdown does not tick.
        assertEquals(TimerState.Paused(3), Config.timerState)
    }

    @Test
    fun l8_scheduleBroadcastShowsItsReminderAndTenMinutesLaterRearms() {
        val begin = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        // Id 3 at 09:00 two days from now, with one reminder entry; the reminder is expected at
        // 08:30 that day.
        val schedule = Schedule(
            "", 9 * 60, 0, 3, "开会", begin[Calendar.YEAR], begin[Calendar.MONTH] + 1, begin[Calendar.DAY_OF_MONTH], 9, 0,
            remindList = listOf(RemindSettingBean(2, 30))
        )
        ScheduleUtils.insertSchedule(schedule)
        Config.scheduleNextSchedule(schedule)
        // an alarm with the same id keeps its own clock
        Config.setupAlarmClock(everyday(3, 0, ""), 3600)
        assertEquals(2, alarms.scheduledAlarms.size)
        // single() picks the reminder at 08:30 two days on and fails if neither or both alarms
        // match it.
        val reminder = alarms.scheduledAlarms.single { abs(it.triggerAtTime - dayAt(8 * 60 + 30, 2)) < 2000 }
        reminder.operation!!.send()
        idle()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(ReminderActivityTT::class.java, started).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("开会", dialog.findViewById<TextView>(R.id.dialog_schedule_remind_message).text.toString())
        tap(dialog.findViewById(R.id.dialog_schedule_remind_ten_late))
        assertTrue(screen.isFinishing)
        // Read after the tap; the new ring must be within two seconds of ten minutes from now.
        val later = System.currentTimeMillis() + 10 * DateUtils.MINUTE_IN_MILLIS
        assertTrue(alarms.scheduledAlarms.any { abs(it.triggerAtTime - later) < 2000 })
    }

    @Test
    fun l8_editedRepeatingScheduleKeepsItsReminderAndItsRepeat() {
        // the 10th of the next month whose length differs from this month's
        val begin = Calendar.getInstance()
        // Starting from the 10th, months are added until one has a different length; in a 31-day
        // January, February qualifies at once, while a 31-day July skips to September past a
        // 31-day August.
        val length = begin.getActualMaximum(Calendar.DAY_OF_MONTH)
        begin.set(Calendar.DAY_OF_MONTH, 10)
        do begin.add(Calendar.MONTH, 1) while (begin.getActualMaximum(Calendar.DAY_OF_MONTH) == length)
        val schedule = Schedule(
            "", 8 * 60, Config.TODAY_BIT, 4, "复诊", begin[Calendar.YEAR], begin[Calendar.MONTH] + 1, 10, 9, 0,
            remindList = listOf(RemindSettingBean(2, 30)), repeatSetting = 1, categoryId = 1, categoryString = "生活"
        )
        ScheduleUtils.insertSchedule(schedule)
        // The update changes the time to 09:00, the days to every day and the category; the stored
        // copy must show all three.
        ScheduleUtils.updateSchedule(schedule.copy(timeInMinutes = 9 * 60, days = Config.EVERYDAY_BIT, categoryId = 2, categoryString = "健康"))
        val stored = ScheduleUtils.getScheduleWithId(4)!!
        assertEquals(9 * 60, stored.timeInMinutes)
        assertEquals(Config.EVERYDAY_BIT, stored.days)
        assertEquals("健康", stored.categoryString)

        Config.scheduleNextSchedule(stored)
        // Two alarms: the reminder on the begin day and the next every-day ring.
        assertEquals(2, alarms.scheduledAlarms.size)
        // Days from now to the begin day, rounded because the distance is a whole number of days
        // only up to a clock shift within it.
        val days = Math.round((begin.timeInMillis - System.currentTimeMillis()) / DateUtils.DAY_IN_MILLIS.toDouble()).toInt()
        // The reminder falls 30 minutes before the 09:00 begin time on the begin day.
        assertTrue(alarms.scheduledAlarms.any { abs(it.triggerAtTime - dayAt(8 * 60 + 30, days)) < 2000 })
        assertTrue(alarms.scheduledAlarms.any { abs(it.triggerAtTime - nextAt(9 * 60)) < 2000 })
    }
}
