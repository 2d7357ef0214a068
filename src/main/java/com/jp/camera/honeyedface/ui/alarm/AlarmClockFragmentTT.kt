/*
 * Shows the saved alarms in a list and lets the user add normal or interval alarms, edit them,
 * delete them and switch them on or off. On each resume, setupAlarms reloads and reverses the
 * list. When Config.getNextAlarm() is empty, it also switches off enabled alarms whose time has
 * passed. A self-reposting Handler loop then refreshes the list once every 60 counted seconds. The
 * add and edit activities, the delete dialog and the row toggle all report back through edit or
 * alarmToggled, which persist changes and schedule or cancel alarms with Config. The shared alarm
 * field must hold the right alarm before edit or toEditAlarm runs, and alarmSwipeId tracks the
 * open swipe row so later clicks and onStop can close it.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.annotation.SuppressLint
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseFragment
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import kotlinx.android.synthetic.main.frag_alarm_clock.*
import common.utils.PrefsStore
import common.ext.clicks
import com.common.base.ui.util.StatusBarHelper
import appkit.common.base.core.util.AppPrefs

class AlarmClockFragmentTT: MYBaseFragment(), ToggleAlarmInterface, EditAlarmInterface {

    var alarmListAdapter
            : TTAlarmListAdapter? = null
    var alarm: Alarm? = null
    /**
     * Seeded from TimeUtils.getPassedSeconds() on resume and raised by one each tick; for example,
     * a seed of 125 gives the first refresh at 180, 55 ticks later.
     */
    var passedSeconds = 0
    private val ONE_SECOND: Long = 1000 // 1 second
    /**
     * Adapter callbacks index this list by position, so it must stay the same list, in the same
     * reversed order, that was handed to the adapter.
     */
    var alarms: ArrayList<Alarm> = ArrayList<Alarm>()
    /**
     * Runs the one-second tick loop; its queue is cleared on resume, before a new loop starts, and
     * in onDestroyView.
     */
    val updateHandler: Handler = Handler()
    val calendar = Calendar.getInstance()
    @SuppressLint("SimpleDateFormat")
    val sdf = SimpleDateFormat("HH:mm:ss")
    var now = ""
    private val strStartTime = "23:55:00"
    private val strEndTime = "23:59:59"

    override fun setLayoutResId(): Int {
        return R.layout.frag_alarm_clock
    }



    override fun initFData() {

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun addAlarmGone(){
        tv_normal_alarm_clock_type.visibility = View.GONE
        iv_normal_alarm_clock_type.visibility = View.GONE
        tv_interval_alarm_clock_type.visibility = View.GONE
        iv_interval_alarm_clock_type.visibility = View.GONE
        bt_alarm.setImageDrawable(resources.getDrawable(R.mipmap.img_create_alarm_clock, null))


    }
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun addAlarmVisible(){
        tv_normal_alarm_clock_type.visibility = View.VISIBLE
        iv_normal_alarm_clock_type.visibility = View.VISIBLE
        tv_interval_alarm_clock_type.visibility = View.VISIBLE
        iv_interval_alarm_clock_type.visibility = View.VISIBLE
        bt_alarm.setImageDrawable(resources.getDrawable(R.mipmap.img_create_alarm_clock_x, null))

    }

    /**
     * 检测闹钟开关的开启与闭合
     *
     * @param alarm
     */
    private fun checkAlarmState(alarm: Alarm) {
        // Every type other than 1 goes to the interval scheduler; a disabled alarm is cancelled
        // whatever its type.
        if (alarm.isEnabled) {
            if (alarm.type == 1) {
                Config.scheduleNextNormalAlarm(alarm, false)
            } else {
                Config.scheduleNextIntervalAlarm(alarm, false)
            }
        } else {
            Config.cancelAlarmClock(alarm)
        }
    }



    /**
     * 设置闹钟状态
     */
    private fun setupAlarms() {
        alarms = AlarmClockUtils.getAlarmList()
        // With no alarms, the adapter is not updated, so it keeps whatever rows it had before.
        if (alarms.size <= 0) {
            rcv_alarm_list.visibility = View.GONE
            ll_alarm_empty.visibility = View.VISIBLE

        } else {
            rcv_alarm_list.visibility = View.VISIBLE
            ll_alarm_empty.visibility = View.GONE
            // 倒序排列
            Collections.reverse(alarms)
            val nextAlarm = Config.getNextAlarm()
            // The stale-alarm pass runs only when Config.getNextAlarm() returns an empty string.
            if (nextAlarm.isEmpty()) {
                //设置闭合状态的闹钟
                for (a in alarms) {
                    if (a.type == 1) {
                        // For example, an alarm at 420 (07:00) with days equal to
                        // Config.TODAY_BIT, checked at 600 (10:00), is switched off and saved.
                        if (a.days == Config.TODAY_BIT && a.isEnabled && a.timeInMinutes <= Config.getCurrentDayMinutes()
                        ) {
                            a.isEnabled = false
                            AlarmClockUtils.updateAlarm(a)
                        }
                    } else if (a.type == 2) {
                        // Minutes from now until the alarm: today's time-of-day difference plus
                        // the day offset from daysBetween times 1440. With the alarm at 480
                        // (08:00), now at 600 (10:00) and no day offset, this is -120. "Today" is
                        // the date of this refresh.
                        val curTime =
                            (a.timeInMinutes - Config.getCurrentDayMinutes()
                                    ) + (PrefsStore
                                .daysBetween(
                                    Date(), Date(a.beginDateYear - 1900, a.beginDateMonth - 1, a.beginDateDay)
                                )) * Config.DAY_MINUTES
                        // Only interval alarms with no positive delay field and a non-positive
                        // curTime are switched off; the -120 example qualifies.
                        if (a.delayTimeMonth <= 0 && a.delayTimeDay <= 0 && a.delayTimeHour <= 0 && a.delayTimeMinutes <= 0 && a.isEnabled && curTime <= 0
                        ) {
                            a.isEnabled = false
                            AlarmClockUtils.updateAlarm(a)
                        }
                    }
                }
            }
            // Rows are refreshed from the reordered list only in the non-empty branch.
            alarmListAdapter?.setNewInstance(alarms)
            alarmListAdapter?.notifyDataSetChanged()
        }
    }

    private fun showGuide() {
        // The guide keeps showing on each call until it is dismissed once, because only dismiss
        // writes the flag.
        if (!AppPrefs.get().prefs.getBoolean("isGuideFirst", false)) {
            // view id highlighted by the guide
            TTGuideViewHelper(activity).addView(R.id.guide_target, 0).listenter()
                .dismiss {
                    AppPrefs.get().prefs.edit().putBoolean("isGuideFirst", true)
                        .apply()
                }.show()
        }
    }

    public fun closeAlarmClockSwipeId(){
        if (!TextUtils.isEmpty(alarmSwipeId)) {
            // alarmSwipeId holds the id saved by onSwipeOpened, converted to a string like the row
            // ids passed to closeSwipe.
            alarmListAdapter!!.binderHelper!!.closeSwipe(alarmSwipeId!!)
        }
    }

    private fun toEditAlarm() {
        // Needs alarm to be set first; type 1 opens the normal editor, and any other type opens
        // the interval editor.
        if (alarm!!.type == 1) {
            AddNormalAlarmActivity.actionStart(activity!!, alarm!!,  this)
        } else {
            AddIntervalAlarmActivity.actionStart(activity!!, alarm!!, this)
        }
    }

    var alarmSwipeId: String? = null

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initFView() {

        StatusBarHelper.applyStatusBarPadding(requireActivity(), rl_alarm_clock_top)
        StatusBarHelper.setLightStatusBar(requireActivity(), true)

        rcv_alarm_list.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL, false
        )

        alarmListAdapter = TTAlarmListAdapter(this)
        rcv_alarm_list.adapter = alarmListAdapter
        //获取当前的时间
        now = sdf.format(Date())

        // Only setup of calendar here; nothing below reads it.
        calendar.setFirstDayOfWeek(Calendar.MONDAY)


        /**
         * 添加闹钟
         */
        //点击闹钟添加
        bt_alarm.clicks {
            // Any open swipe row is closed first, then the two type options are shown or hidden
            // together.
            closeAlarmClockSwipeId()
            if (tv_interval_alarm_clock_type.visibility == View.VISIBLE){
                addAlarmGone()
            }else{
                addAlarmVisible()
            }
        }



        iv_normal_alarm_clock_type.let {
            it.clicks {
                // The new alarm is kept in the field so the editor's edit callback can reschedule
                // it.
                alarm = Config.createNewAlarm()
                AddNormalAlarmActivity.actionStart(activity!!, alarm!!, this)
                closeAlarmClockSwipeId()
            }
        }
        iv_interval_alarm_clock_type.let {
            it.clicks {
                alarm = Config.createNewAlarm()
                AddIntervalAlarmActivity.actionStart(activity!!, alarm!!, this)
                closeAlarmClockSwipeId()
            }
        }



        alarmListAdapter?.addChildClickViewIds(R.id.tv_stop_alarm)
        alarmListAdapter?.addChildClickViewIds(R.id.iv_item_alarm_edit)
        alarmListAdapter?.setOnItemChildClickListener { adapter, view, position ->
            alarmListAdapter!!.binderHelper!!.closeSwipe(alarms[position].id.toString())
            when (view.id) {
                R.id.tv_stop_alarm -> {
                    MobclickAgent.onEvent(requireActivity(), "Delete_Alarm")
                    val dialog: TTDeleteReminderDialog = TTDeleteReminderDialog(
                        requireActivity(), "是否删除该闹钟"
                    )
                    dialog.setSuListen(object : TTDeleteReminderDialog.Linsten {
                        override fun onClick() {
                            // alarms[position] is read only when the user confirms; the alarm is
                            // stored first so edit can cancel it after deletion.
                            alarm = alarms[position]
                            AlarmClockUtils.deleteAlarmList(alarms[position])
                            // edit sets isEnabled to false, so checkAlarmState cancels the deleted
                            // alarm.
                            edit("delete_alarm")
                        }
                    })
                    dialog.show()
                }
                R.id.iv_item_alarm_edit -> {
                    alarm = alarms[position]
                    toEditAlarm()
                }

            }

        }
        alarmListAdapter?.setSwipeListener(object : TTAlarmListAdapter.SwipeOpenListener {
            override fun onSwipeOpened(id: Int?) {
                // Saved so closeAlarmClockSwipeId can close this row later.
                alarmSwipeId = id.toString()
            }
        })

        showGuide()
    }

    /**
     * 列表开关点击回调
     *
     * @param alarm
     */
    override fun alarmToggled(alarm: Alarm) {
        // Saves the new state before scheduling or cancelling, then redraws the rows.
        AlarmClockUtils.updateAlarm(alarm)
        checkAlarmState(alarm)
        alarmListAdapter?.notifyDataSetChanged()
    }

    /**
     * 编辑界面回调
     *
     * @param status
     */
    override fun edit(status: String) {
        // Any status other than these two values is ignored.
        if ("add_alarm" == status) {
            setupAlarms()
            // The alarm field is rescheduled after the list is reloaded, so the list pass cannot
            // change the state it uses.
            checkAlarmState(alarm!!)
        } else if ("delete_alarm" == status) {
            alarm!!.isEnabled = false
            setupAlarms()
            checkAlarmState(alarm!!)
        }
    }



    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the tick chain so it no longer notifies the adapter once the views are gone.
        updateHandler.removeCallbacksAndMessages(null)
    }

    //定时器
    private fun updateCurrentTime() {
        // The list is redrawn only on multiples of 60, once a minute by the counter.
        if (passedSeconds.toLong() % 60 == 0L) {
            alarmListAdapter?.notifyDataSetChanged()
        }

        // Each run queues the next one a second later, so the loop lasts until the handler's queue
        // is cleared.
        updateHandler.postDelayed({
            passedSeconds++
            updateCurrentTime()
        }, ONE_SECOND
        )
    }

    override fun onResume() {
        super.onResume()
        // Restarts the minute counter from TimeUtils so refreshes stay in step after a pause.
        passedSeconds = TimeUtils.getPassedSeconds()
        setupAlarms()
        // Drops the chain of the last resume, so only one tick loop runs.
        updateHandler.removeCallbacksAndMessages(null)
        // The first call runs at once, so the list can refresh right away if the counter is
        // already a multiple of 60.
        updateCurrentTime()

    }

    override fun onStop() {
        super.onStop()
        closeAlarmClockSwipeId()
        // Collapses the add menu so the screen comes back with the options hidden.
        addAlarmGone()
    }
}
