/*
 * Holds one alarm's settings as mutable properties: time, days, enabled state, sound, label,
 * volume, vibration, type, delay parts and begin-date parts. Every property from isVibrate on has
 * a default, so callers may omit them.
 */
package com.jp.camera.honeyedface.ui.alarm

data class Alarm(

    var id: Int,

    var timeInMinutes: Int,

    var days: Int,

    var isEnabled: Boolean,

    var soundTitle: String,

    var soundUri: String,

    var label: String,

    var volume: Int,
    var delayTimeInMinutes: Int,
    var isVibrate: Boolean = true,
    var type: Int = 1,
    var delayTimeMinutes: Int = 0,
    var delayTimeHour: Int = 0,
    var delayTimeDay: Int = 0,
    var delayTimeMonth: Int = 0,
    var beginDateYear: Int = 0,
    var beginDateMonth: Int = 0,
    var beginDateDay: Int = 0,
    var beginDateHour: Int = 0,
    var beginDateMinute: Int = 0
) {
    /**
     * Prints all twenty properties in declaration order, with the three string ones in single
     * quotes.
     */
    override fun toString(): String {
        return "Alarm(id=$id, timeInMinutes=$timeInMinutes, days=$days, isEnabled=$isEnabled, " +
                "soundTitle='$soundTitle', soundUri='$soundUri', label='$label', volume=$volume, " +
                "delayTimeInMinutes=$delayTimeInMinutes, isVibrate=$isVibrate, type=$type, " +
                "delayTimeMinutes=$delayTimeMinutes, delayTimeHour=$delayTimeHour, delayTimeDay=$delayTimeDay, " +
                "delayTimeMonth=$delayTimeMonth, beginDateYear=$beginDateYear, beginDateMonth=$beginDateMonth, " +
                "beginDateDay=$beginDateDay, beginDateHour=$beginDateHour, beginDateMinute=$beginDateMinute)"
    }
}
