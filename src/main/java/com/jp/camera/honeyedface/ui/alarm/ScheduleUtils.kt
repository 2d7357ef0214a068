/*
 * Stores schedules and schedule categories as JSON arrays in PrefsStore, one key for each kind.
 * Every change reads the whole list, changes it in memory and writes the whole list back, so the
 * stored JSON is always the full current list. The readers and the private writers agree on one
 * convention: an empty list is stored as an empty string, and an empty or missing string is read
 * back as a new empty list. Lookups by id also deserialize the full list on each call.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import common.utils.PrefsStore

object ScheduleUtils {

    /**
     * Preference keys for the two JSON arrays. Changing either one makes data saved under the old
     * key unreachable.
     */
    private const val CATEGORY_SETTING_BACK = "ddnz_schedule_category"
    private const val SCHEDULE_SETTING_BACK = "ddnz_schedule"

    /**
     * Returns a new mutable list on each call. Callers can change it freely, but nothing is saved
     * until a writer stores it.
     */
    @JvmStatic
    fun getCategoryList(): ArrayList<CategorySettingBean> {
        val str = PrefsStore.getString(CATEGORY_SETTING_BACK)
        return if (TextUtils.isEmpty(str)) {
            arrayListOf()
        } else {
            // The type token asks for a List. Gson builds an ArrayList for that type, so the
            // declared ArrayList result holds.
            Gson().fromJson<ArrayList<CategorySettingBean>>(str, object : TypeToken<List<CategorySettingBean>>() {}.type)
        }
    }

    @JvmStatic
    fun getScheduleList(): ArrayList<Schedule> {
        val str = PrefsStore.getString(SCHEDULE_SETTING_BACK)
        return if (TextUtils.isEmpty(str)) {
            arrayListOf()
        } else {
            Gson().fromJson<ArrayList<Schedule>>(str, object : TypeToken<List<Schedule>>() {}.type)
        }
    }

    /**
     * An empty list is written as an empty string rather than "[]", and getCategoryList turns that
     * back into an empty list.
     */
    private fun setCategoryList(lisr: List<CategorySettingBean>) {
        if (lisr.isEmpty()) {
            PrefsStore.put(CATEGORY_SETTING_BACK, "")
        } else {
            PrefsStore.put(CATEGORY_SETTING_BACK, Gson().toJson(lisr))
        }
    }

    private fun setScheduleList(lisr: List<Schedule>) {
        if (lisr.isEmpty()) {
            PrefsStore.put(SCHEDULE_SETTING_BACK, "")
        } else {
            PrefsStore.put(SCHEDULE_SETTING_BACK, Gson().toJson(lisr))
        }
    }

    //清空
    fun clearSchedule() {
        // Removing every element leaves an empty list, so setScheduleList stores an empty string
        // under the schedule key.
        val list = getScheduleList()
        list.removeAll {
            true
        }
        setScheduleList(list)

    }


    //删除日程
    fun deleteScheduleList(item: Schedule) {
        val list = getScheduleList()
        // Matches on id alone. Every stored schedule with the same id is removed, and an unknown
        // id leaves the stored list unchanged.
        list.removeAll { it.id == item.id }
        setScheduleList(list)
    }

    /**
     * Returns the first category whose id matches, or null when none does or nothing is stored.
     */
    fun getCategoryWithId(id: Int): CategorySettingBean? {
        var t: CategorySettingBean? = null
        for (c in getCategoryList()) {
            if (c.id == id) {
                t = c
                break
            }
        }
        return t
    }

    fun getScheduleWithId(id: Int): Schedule? {
        var t: Schedule? = null
        for (c in getScheduleList()) {
            if (c.id == id) {
                t = c
                break
            }
        }
        return t
    }

    //插入新的集合
    fun insertCategory(item: CategorySettingBean) {
        val list = getCategoryList()
        // Works as an upsert. Any entry with the same id is dropped first, so the new item
        // replaces it and ends up last in the list.
        list.removeAll { it.id == item.id }
        list.add(item)
        setCategoryList(list)

    }


    //插入新的日程
    fun insertSchedule(item: Schedule) {
        val list = getScheduleList()
        list.removeAll { it.id == item.id }
        list.add(item)
        setScheduleList(list)

    }

    //更新数据
    fun updateCategory(item: CategorySettingBean) {
        val list = getCategoryList()

        // Only data is copied, and each matching category is marked checked whatever the incoming
        // isChecked is. When no id matches, the list is rewritten unchanged and the item is not
        // added.
        list.forEach {
            if (it.id == item.id) {
                it.id = item.id
                it.data = item.data
                it.isChecked = true
            }

        }
        setCategoryList(list)
    }

    //更新数据
    fun updateSchedule(item: Schedule) {
        Log.e("updateSchedule", item.iSign.toString())
        val list = getScheduleList()
        // Copies every listed field onto each stored schedule with the same id, in place. When no
        // id matches, nothing is inserted.
        list.forEach {
            if (it.id == item.id) {
                it.date = item.date
                it.timeInMinutes = item.timeInMinutes
                it.days = item.days
                it.id = item.id
                it.content = item.content
                it.beginYear = item.beginYear
                it.beginMonth = item.beginMonth
                it.beginDay = item.beginDay
                it.beginHour = item.beginHour
                it.beginMinute = item.beginMinute

                it.endYear = item.endYear
                it.endMonth = item.endMonth
                it.enDay = item.enDay
                it.endHour = item.endHour
                it.endMinute = item.endMinute
                it.remindList = item.remindList
                it.repeatSetting = item.repeatSetting
                it.categoryId = item.categoryId
                it.categoryString = item.categoryString
                it.remarksString = item.remarksString
                it.iSign = item.iSign
            }

        }

        setScheduleList(list)

    }

}
