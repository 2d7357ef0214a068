/*
 * Keeps the alarm list as one JSON array in PrefsStore under the key "ddnz_alarm". Every change
 * reads and decodes the whole list, edits it in memory, then encodes and writes the whole list
 * back. Alarms are matched only by their id field.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.utils.PrefsStore

object AlarmClockUtils {

    @JvmStatic
    fun getAlarmList(): ArrayList<Alarm> {
        val alarmString = PrefsStore.getString("ddnz_alarm")
        // The anonymous TypeToken subclass keeps the generic element type, so Gson decodes Alarm
        // objects rather than untyped maps.
        return if (TextUtils.isEmpty(alarmString)) ArrayList<Alarm>() else Gson().fromJson(alarmString, object : TypeToken<List<Alarm>>() {}.type)
    }

    private fun setAlarmList(list: List<Alarm>) {
        // An empty list is stored as a blank string, which getAlarmList treats as empty and does
        // not parse.
        if (list.isEmpty()) {
            PrefsStore.put("ddnz_alarm", "")
        } else
            PrefsStore.put("ddnz_alarm", Gson().toJson(list))
    }

    /**
     * Keeps only the enabled alarms and deletes every disabled one from storage.
     */
    fun clearAlarm() {
        val list = getAlarmList()
        val it = list.iterator()
        while (it.hasNext()) {
            if (!it.next().isEnabled) {
                it.remove()
            }
        }
        setAlarmList(list)
    }
    fun deleteAlarmList(item: Alarm) {
        val list = getAlarmList()
        val it = list.iterator()
        while (it.hasNext()) {
            // This goes through the whole list, so every entry sharing the id is removed, not just
            // the first.
            if (it.next().id == item.id) {
                it.remove()
            }
        }
        setAlarmList(list)
    }

    /**
     * Returns a freshly decoded copy, so edits to it are not saved until it is passed to
     * updateAlarm or insertAlarm; returns null when no id matches.
     */
    fun getAlarmWithId(alarmId: Int): Alarm? {
        var find: Alarm? = null
        val it = getAlarmList().iterator()
        while (it.hasNext()) {
            val alarm = it.next()
            if (alarm.id == alarmId) {
                find = alarm
                break
            }
        }
        return find
    }

    fun insertAlarm(item: Alarm) {
        val list = getAlarmList()
        val it = list.iterator()
        while (it.hasNext()) {
            if (it.next().id == item.id) {
                it.remove()
        }
        }
        // An alarm with an existing id is removed first and re-added at the end, so replacing one
        // moves it to the last position.
        list.add(item)
        setAlarmList(list)
    }

    fun updateAlarm(item: Alarm) {
        val list = getAlarmList()
        val it = list.iterator()
        while (it.hasNext()) {
            val next = it.next()
            // Only the listed fields are copied and the id is kept. If no id matches, nothing is
            // added and the list is saved back unchanged.
            if (next.id == item.id) {
                next.timeInMinutes = item.timeInMinutes
                next.days = item.days
                next.isEnabled = item.isEnabled
                next.soundTitle = item.soundTitle
                next.soundUri = item.soundUri
                next.label = item.label
                next.volume = item.volume
                next.delayTimeInMinutes = item.delayTimeInMinutes
            }
        }
        setAlarmList(list)
    }
}
