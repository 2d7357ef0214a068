/*
 * Holds one calendar entry as a mutable data class: a date string, a minute count, an id and
 * content, begin and end moments split into separate year, month, day, hour and minute Ints
 * defaulting to 0, plus reminders, repeat setting, category and remarks. Generated equals and
 * hashCode cover every constructor field.
 */
package com.jp.camera.honeyedface.ui.alarm

/**
 * 日历信息记录
 */
data class Schedule(
    var date: String,
    var timeInMinutes: Int,
    var days: Int = 0,
    var id: Int,
    var content: String,

    var beginYear: Int = 0,
    var beginMonth: Int = 0,
    var beginDay: Int = 0,

    var beginHour: Int = 0,
    var beginMinute: Int = 0,

    /* 结束时间*/
    var endYear: Int = 0,
    var endMonth: Int = 0,
    var enDay: Int = 0,

    var endHour: Int = 0,
    var endMinute: Int = 0,

    //提前提醒
    var remindList: List<RemindSettingBean>? = ArrayList<RemindSettingBean>(),
    //是否重复 周期循环
    var repeatSetting: Int = 0,
    //日历主题类型id
    var categoryId: Int = 0,
    var categoryString: String = "",
    //备注信息
    var remarksString: String = "",
    var iSign: Boolean = false,

    ) {


    /**
     * Replaces the generated toString and leaves out timeInMinutes, days and iSign.
     */
    override fun toString(): String {
        return "Schedule(date='$date', id=$id, content='$content', beginYear=$beginYear, " +
                "beginMonth=$beginMonth, beginDay=$beginDay, beginHour=$beginHour, " +
                "beginMinute=$beginMinute, endYear=$endYear, endMonth=$endMonth," +
                " enDay=$enDay, endHour=$endHour, endMinute=$endMinute, " +
                "remindList=$remindList, repeatSetting=$repeatSetting," +
                " categoryId=$categoryId, categoryString='$categoryString', " +
                "remarksString='$remarksString')"
    }

}
