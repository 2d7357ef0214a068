/*
 * Screen for creating or editing a normal alarm. A caller first goes through actionStart, which
 * stores the Alarm and an optional callback in the companion object. initV reads hour and minute
 * from that alarm and wires the pickers and buttons. initD reads those hour and minute values, so
 * it depends on initV having run first; it fills the select fields from the alarm or from the last
 * saved config. Whenever the time or days change, the shared alarm is updated and the time left
 * until it rings is shown. Saving goes through the permission check, then an optional tip dialog,
 * then toAddAlarm, which inserts the alarm, notifies the callback and finishes.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_add_normal_alarm.*

import common.utils.PrefsStore

import appcore.support.base.common.utils.ClickEventHelper
import com.common.base.ui.util.StatusBarHelper

class AddNormalAlarmActivity : MYBaseActivity(), PopupWindow.OnDismissListener {
    private var mTTEditAlarmNameDialog: TTEditAlarmNameDialog? = null
    private var addAlarmTipDialog: AddAlarmTipDialog? = null
    private var addEditAlarmTipDialog: AddEditAlarmTipDialog? = null
    /**
     * Picked hour and minute. Both picker listeners keep them in sync, and every time calculation
     * below reads them as hour * 60 + minute.
     */
    private var hour = 0
    private var minute = 0
    /**
     * Bit mask of chosen weekdays, where weekday i is bit 2^i. Zero or negative means no day is
     * chosen, and the code then replaces it with Config.TODAY_BIT or Config.TOMORROW_BIT.
     */
    private var selectDays = 0
    private var selectLabel = ""
    private var selectId = 0
    private var selectSoundUri = ""
    private var selectSoundTitle = ""
    private var selectProgress = 0
    override fun setLayoutId(): Int {
        return R.layout.activity_add_normal_alarm
    }

    /**
     * Assigned in initAlarmShakeSwitch, checked by the shake switch, and cancelled in onDestroy.
     */
    private var vibrator: Vibrator? = null

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: String? = null) {
        val request = RxPermissions(this)
        // requestEachCombined emits one result for both permissions, so this subscriber runs once.
        request.requestEachCombined(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
            .subscribe { permission ->
                if (permission.granted) {
                    if (type == "addAlarm") {
                        initAddEditAlarmTipDialog()
                    }
                } else {
                    // On denial, open() sends the user to this app's system details page and does
                    // not save. cancel() still saves.
                    val cancelDialog = TTCancelReminderDialog(this, "为确保闹钟正常响铃，需要您授权相应的储存权限！")
                    cancelDialog.setOpenListen(object : TTCancelReminderDialog.Linsten {
                        override fun open() {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        }

                        override fun cancel() {
                            if (type == "addAlarm") {
                                initAddEditAlarmTipDialog()
                            }
                        }
                    })
                    cancelDialog.show()
                }
            }
    }

    private fun initAddEditAlarmTipDialog() {
        // The tip dialog appears only while the preference "ddnz_alarm_tip_switch" is empty, and
        // otherwise the alarm is saved at once. In the dialog, sure() saves, while setting() opens
        // the help notes without saving.
        if (TextUtils.isEmpty(PrefsStore.getString("ddnz_alarm_tip_switch"))) {
            addEditAlarmTipDialog = AddEditAlarmTipDialog(this, selectLabel)
            addEditAlarmTipDialog?.setOnSelectButtonListener(object :
                AddEditAlarmTipDialog.OnSelectButtonListener {
                override fun sure() {
                    toAddAlarm()
                }

                override fun setting() {
                    HelpNotesActivity.actionStart(this@AddNormalAlarmActivity)
                }
            })
            addEditAlarmTipDialog?.show()
        } else {
            toAddAlarm()
        }
    }

    private fun initAlarmShakeSwitch() {
        // Vibration is on only when a vibrator exists (and, for an alarm being edited, it was on),
        // and the switch label is set to match.
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        if (vibrator != null && vibrator!!.hasVibrator() && (alarm.id == 0 || alarm.isVibrate)) {
            alarm.isVibrate = true
            add_normal_alarm_shake_switch.text = "开"
        } else {
            alarm.isVibrate = false
            add_normal_alarm_shake_switch.text = "关"
        }
    }

    /**
     * Builds one toggle view for each of the seven Config.weekDays entries, each bound to bit 2^i.
     * For example, i = 3 gives 8. A view starts checked when selectDays already has its bit.
     */
    private fun initDays() {
        val weekDays = Config.weekDays
        Log.e("alarm day", weekDays.toString())
        for (i in listOf(0, 1, 2, 3, 4, 5, 6)) {
            val firstDay = Math.pow(2.toDouble(), i.toDouble()).toInt()

            Log.e("alarm pow", firstDay.toString())
            val dayView =
                layoutInflater.inflate(R.layout.item_dayview, add_normal_alarm_days_holder, false)
                        as TextView
            Log.e("alarm dayText", weekDays.get(i))
            dayView.text = weekDays.get(i)
            var initialChecked = false
            if (selectDays > 0 && (selectDays and firstDay) != 0) {
                initialChecked = true
            }
            Log.e("alarm check", initialChecked.toString())
            dayView.background =
                Config.getProperDayDrawable(this, initialChecked)
            dayView.setTextColor(
                if (initialChecked) resources.getColor(R.color.toggle_enable) else resources.getColor(
                    R.color.toggle_disable
                )
            )

            dayView.setOnClickListener {
                // A negative mask is reset to 0, so the bit test and add or remove below work on a
                // plain set of day bits.
                if (selectDays < 0) {
                    selectDays = 0
                }
                // checked is true when the bit was clear, so this click turns that day on;
                // otherwise it turns it off.
                val checked = (selectDays and firstDay) == 0
                selectDays = if (checked) {
                    Config.addBit(selectDays, firstDay)
                } else {
                    Config.removeBit(selectDays, firstDay)
                }
                dayView.background = Config.getProperDayDrawable(this, checked)
                dayView.setTextColor(
                    if (checked) resources.getColor(R.color.toggle_enable) else resources.getColor(
                        R.color.toggle_disable
                    )
                )
                // Unticking the last day leaves an empty mask, so it falls back to a one-off
                // alarm. For example, 07:30 gives 450 minutes; if the current day minutes are 480,
                // then 450 is not greater, so TOMORROW_BIT is used.
                if (selectDays <= 0) {
                    //一次闹钟
                    selectDays =
                        if (hour * 60 + minute > Config.getCurrentDayMinutes()) Config.TODAY_BIT else Config.TOMORROW_BIT
                }
                alarm.days = selectDays
                alarm.timeInMinutes = hour * 60 + minute
                add_normal_alarm_time_tip.text =
                    "提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(alarm)
            }
            add_normal_alarm_days_holder.addView(dayView)
        }
    }

    /**
     * Closes whichever of the two dialogs has been created. It is called before the name dialog
     * opens, on back, on a background tap, on add, and from onDismiss.
     */
    private fun setDismiss() {
        if (mTTEditAlarmNameDialog != null) {
            mTTEditAlarmNameDialog!!.dismiss()
        }
        if (addEditAlarmTipDialog != null) {
            addEditAlarmTipDialog!!.dismiss()
        }
    }

    private fun toAddAlarm() {
        // Same one-off fallback as in the listeners, so a saved alarm never keeps a mask of zero
        // or less.
        if (selectDays <= 0) {
            selectDays =
                if (hour * 60 + minute > Config.getCurrentDayMinutes()) Config.TODAY_BIT else Config.TOMORROW_BIT
        }
        // Config.alarmId is advanced only for a new alarm, and initD builds the next new id from
        // it.
        if (alarm.id == 0) {
            Config.alarmId = selectId
        }
        alarm.id = selectId
        alarm.timeInMinutes = hour * 60 + minute
        alarm.days = selectDays
        alarm.isEnabled = true
        alarm.label = selectLabel
        alarm.soundTitle = selectSoundTitle
        alarm.soundUri = selectSoundUri
        alarm.volume = selectProgress
        // Every alarm saved from this screen is stored with type 1.
        alarm.type = 1
        //保存新闹钟的配置
        Config.alarmLastConfig = alarm
        //插入新闹钟
        AlarmClockUtils.insertAlarm(alarm)
        // The callback is told "add_alarm" before the screen closes, and it is skipped when
        // actionStart got null.
        if (editAlarmInterface != null) {
            editAlarmInterface!!.edit("add_alarm")
        }
        finish()
    }


    override fun initD() {
        add_normal_alarm_picker_hours.value = alarm.timeInMinutes / 60
        add_normal_alarm_picker_minutes.value = alarm.timeInMinutes % 60
        if (alarm.id == 0) {
            //新闹钟
            selectId = if (AlarmClockUtils.getAlarmList().size == 0) 1 else Config.alarmId + 1
            selectLabel = "闹钟$selectId"
            selectDays = 0
            // A new alarm takes its sound and volume from the previously saved alarm when there is
            // one, and from the passed alarm otherwise.
            val alarmLastConfig: Alarm? = Config.alarmLastConfig
            if (alarmLastConfig != null) {
                selectSoundTitle = alarmLastConfig.soundTitle
                selectSoundUri = alarmLastConfig.soundUri
                selectProgress = alarmLastConfig.volume
            } else {
                selectSoundTitle = alarm.soundTitle
                selectSoundUri = alarm.soundUri
                selectProgress = alarm.volume
            }
        } else {
            //已有闹钟
            selectId = alarm.id
            selectDays = alarm.days
            selectLabel = alarm.label
            selectSoundTitle = alarm.soundTitle
            selectSoundUri = alarm.soundUri
            selectProgress = alarm.volume
            add_normal_alarm_shake_switch.text = if(alarm.isVibrate) "开" else "关"
        }
        initAlarmShakeSwitch()
        // hour and minute come from initV, so this comparison uses the alarm's stored time.
        if (selectDays <= 0) {
            //一次闹钟
            selectDays =
                if (hour * 60 + minute > Config.getCurrentDayMinutes()) Config.TODAY_BIT else Config.TOMORROW_BIT
        }
        alarm.days = selectDays
        alarm.timeInMinutes = hour * 60 + minute
        // The countdown text comes from Config.scheduleNextNormalAlarm, using the days and time
        // just written into alarm.
        add_normal_alarm_time_tip.text =  "提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(alarm)

        add_normal_alarm_name.text = selectLabel
        //天界面
        initDays()
    }

    @SuppressLint("SetTextI18n")
    override fun initV(savedInstanceState: Bundle?) {
        StatusBarHelper.applyStatusBarPadding(this, add_normal_alarm_top)
        StatusBarHelper.setLightStatusBar(this, true)
        // Splits stored minutes into clock fields. For example, 450 gives hour 7 and minute 30.
        hour = alarm.timeInMinutes / 60
        minute = alarm.timeInMinutes % 60
        add_normal_alarm_back.setOnClickListener {
            MobclickAgent.onEvent(this, "Back_Alarm")
            setDismiss()
            finish()
        }
        val explainTipListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                HelpNotesActivity.actionStart(this@AddNormalAlarmActivity)
            }
        }
        // clicks within two seconds of the last one are ignored
        RxView.clicks(add_normal_alarm_explain_tip)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(explainTipListener, it) }
        // Both pickers are read rather than newVal alone, so a change on either picker yields the
        // full time. The day fallback applies only while the mask is still zero or negative.
        add_normal_alarm_picker_hours.setOnValueChangedListener { picker, oldVal, newVal ->

            hour = add_normal_alarm_picker_hours.value
            minute = add_normal_alarm_picker_minutes.value
            if (selectDays <= 0) {
                //一次闹钟
                selectDays =
                    if (hour * 60 + minute > Config.getCurrentDayMinutes()) Config.TODAY_BIT else Config.TOMORROW_BIT
            }
            alarm.days = selectDays
            alarm.timeInMinutes = hour * 60 + minute
            add_normal_alarm_time_tip.text =
                "提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(alarm)
        }
        add_normal_alarm_picker_minutes.setOnValueChangedListener { picker, oldVal, newVal ->

            hour = add_normal_alarm_picker_hours.value
            minute = add_normal_alarm_picker_minutes.value
            if (selectDays <= 0) {
                //一次闹钟
                selectDays =
                    if (hour * 60 + minute > Config.getCurrentDayMinutes()) Config.TODAY_BIT else Config.TOMORROW_BIT
            }
            alarm.days = selectDays
            alarm.timeInMinutes = hour * 60 + minute
            add_normal_alarm_time_tip.text =
                "提示：距离响铃还有 " + Config.scheduleNextNormalAlarm(alarm)
        }
        val nameListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddNormalAlarmActivity, "Select_Alarm_Label")
                setDismiss()
                mTTEditAlarmNameDialog =
                    TTEditAlarmNameDialog(this@AddNormalAlarmActivity, selectLabel)
                mTTEditAlarmNameDialog?.setOnSelectButtonListener(object :
                    TTEditAlarmNameDialog.OnSelectButtonListener {
                    override fun sure(text: String?) {
                        // An empty entry keeps the previous label, and the label view is refreshed
                        // in either case.
                        if (!TextUtils.isEmpty(text)) {
                            selectLabel = text!!
                        }
                        add_normal_alarm_name.text = selectLabel
                    }
                })
                mTTEditAlarmNameDialog?.show()
            }
        }
        RxView.clicks(add_normal_alarm_name)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(nameListener, it) }
        // The switch flips only on a device that reports a vibrator. Otherwise vibration is forced
        // off on every tap.
        add_normal_alarm_shake_switch.setOnClickListener(View.OnClickListener {
            if (vibrator != null) {
                if (vibrator!!.hasVibrator()) {
                    if (add_normal_alarm_shake_switch.text == "开") {
                        alarm.isVibrate = false
                        add_normal_alarm_shake_switch.text = "关"
                    } else {
                        alarm.isVibrate = true
                        add_normal_alarm_shake_switch.text = "开"
                    }
                } else {
                    alarm.isVibrate = false
                    add_normal_alarm_shake_switch.text = "关"
                }
            } else {
                alarm.isVibrate = false
                add_normal_alarm_shake_switch.text = "关"
            }
        })
        // Saving starts here: dialogs are closed, and the alarm is saved only after
        // checkAndRequestPermission passes it on.
        val addListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@AddNormalAlarmActivity, "Add_Alarm")
                setDismiss()
                checkAndRequestPermission("addAlarm")
            }
        }
        RxView.clicks(add_normal_alarm_add)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(addListener, it) }
        // A tap on the background closes any open dialog.
        ll_add_normal_alarm.setOnClickListener {
            setDismiss()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any vibration still running from this screen's Vibrator reference.
        if (vibrator != null) {
            vibrator!!.cancel()
        }
    }

    /**
     * Used as the PopupWindow dismiss callback, so both dialogs are closed as well.
     */
    override fun onDismiss() {
        setDismiss()
    }

    companion object {
        /**
         * Set only through actionStart. Because it is lateinit, starting the activity any other
         * way throws on first access. This screen writes into the same Alarm object the caller
         * passed.
         */
        lateinit var alarm: Alarm
        var editAlarmInterface: EditAlarmInterface? = null
        fun actionStart(
            activity: Activity,
            alarm: Alarm,
            editAlarmInterface: EditAlarmInterface?
        ) {
            // Both statics must be set before startActivity, since initV and initD read them when
            // the screen is created.
            this.editAlarmInterface = editAlarmInterface
            this.alarm = alarm
            activity.startActivity(Intent(activity, AddNormalAlarmActivity::class.java))
        }
    }
}
