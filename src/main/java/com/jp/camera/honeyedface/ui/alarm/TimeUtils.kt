/*
 * Stateless helpers for the clock screens. They format stopwatch time and convert between dial
 * angles and times in both directions: 720° is a full day, so 1° is 2 minutes, and 360° is an
 * hour, so 1° is 10 seconds. They also build world-clock strings from epoch seconds shifted by a
 * zone's raw and daylight offset. The shifted seconds from getPassedSeconds and getZoneSeconds are
 * only meaningful when compared with each other or passed to getFormattedTime.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.annotation.SuppressLint
import android.util.Log

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.floor

import textformat.support.relative.time.RelativeTimeFormatter

object TimeUtils {
    // 将秒表的毫秒时间转换为格式化的字符串 HH:MM:SS.cc 或 MM:SS.cc 格式
    @SuppressLint("DefaultLocale")
    fun formatStopwatchTime(milliseconds: Long): String {
        // Hours are not wrapped at 24, while minutes and seconds are the remainders below them.
        // For example, 3,723,456 ms gives 1 h, 62−60=2 min, 3723−3720=3 s and 456/10=45 cs, shown
        // as "01:02:03.45". For 65,432 ms the hour part is 0, so the short form "01:05.43" is
        // used.
        val hours = TimeUnit.MILLISECONDS.toHours(milliseconds)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(hours)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(milliseconds)
        )

        val millis = milliseconds % 1000
        val displayMillis = millis / 10 // Convert to two-digit centiseconds

        return if (hours > 0) {
            String.format("%02d:%02d:%02d.%02d", hours, minutes, seconds, displayMillis)
        } else {
            String.format("%02d:%02d.%02d", minutes, seconds, displayMillis)
        }
    }

    /**
     * 将角度转换为时间（小时和分钟），可选按5分钟取整
     * @param angle 输入的角度
     * @param roundToFiveMinutes 是否将分钟按5分钟取整
     *
     * @return 时间字符串（如 "3:5"）
     */
    fun getAngleToTime(angle: Float, roundToFiveMinutes: Boolean = false): String {
        // 角度转时间（1440分钟周期）
        val angleCount = (angle / 720 * 1440).toDouble()
        // 720° spans 1440 minutes, so 1° is 2 minutes. Angle 95 gives 190 min, shown as "3:10".
        // With roundToFiveMinutes, 97 gives 194 min, floored to "3:10". Minutes are not zero-padded.
        val timeStr = String.format(Locale.US, "%.1f", angleCount)
        Log.e("time select endTime", timeStr)
        val timeAfter = timeStr.toDouble()
        // Calculate hour and minute
        val hourDiff = floor(timeAfter / 60).toInt()
        // Hours are not wrapped, so angles past 720° go beyond 24, e.g. 750° is 1500 minutes and
        // gives "25:0".
        Log.e("time select endHour", hourDiff.toString())

        val minuteDiff = if (!roundToFiveMinutes) {
            floor(timeAfter % 60).toInt()
        } else {
            floor(timeAfter % 60 / 5).toInt() * 5
        }
        Log.e("time select endMinute", minuteDiff.toString())

        return "$hourDiff:$minuteDiff"
    }

    fun getFormattedDate(zone: String): String {
        val calendarForCity = Calendar.getInstance(TimeZone.getTimeZone(zone))
        val currentDayIndex = calendarForCity.get(Calendar.DAY_OF_WEEK)
        // 周一为0，周日为6
        val cityWeekday = (currentDayIndex + 5) % 7
        val calendarForDevice = Calendar.getInstance()
        val deviceDayOfWeek = calendarForDevice.get(Calendar.DAY_OF_WEEK)
        val deviceWeekday = (deviceDayOfWeek + 5) % 7
        // Both values are epoch seconds shifted by their zone's offset, so their difference is the
        // offset difference. A city whose offset is 7 hours behind the device's gives a difference
        // of 7 hours' worth of seconds; this is divided by Config.HOUR_SECONDS and reduced modulo
        // 24.
        val deviceSecond: Int = getPassedSeconds()
        val cityCodeSecond: Int = getZoneSeconds(zone)
        // 时区差
        val hourDiff = abs(cityCodeSecond - deviceSecond) / Config.HOUR_SECONDS % 24
        // 跨周时按取模判断是否为前一天
        if (cityWeekday == (deviceWeekday + 6) % 7) {
            // 比我的前一天
            return RelativeTimeFormatter.formatRelative("昨天-比我们慢", hourDiff, "小时")
        }
        // The previous-day check runs first and uses (deviceWeekday + 6) % 7 so it also works
        // across the week boundary: a device on Monday (0) matches a city on Sunday (6). Any
        // weekday that is neither the previous day nor the same day falls through to the
        // "tomorrow" result.
        if (cityWeekday == deviceWeekday) {
            // 比我的当天快话看时间
            if (cityCodeSecond > deviceSecond) {
                return RelativeTimeFormatter.formatRelative("今天-比我们快", hourDiff, "小时")
            }
            if (cityCodeSecond < deviceSecond) {
                return RelativeTimeFormatter.formatRelative("今天-比我们慢", hourDiff, "小时")
            }
            // With equal shifted seconds, the label is followed by the device's own local time as
            // HH:mm.
            return "今天-北京时间" + getFormattedTime(getPassedSeconds())
        }
        // 比我的第二天
        return RelativeTimeFormatter.formatRelative("明天-比我们快", hourDiff, "小时")
    }

    /**
     * 将秒数格式化为 HH:mm
     * @param seconds 秒数
     * @return 时间字符串
     */
    fun getFormattedTime(seconds: Int): String {
        // 计算剩余的小时部分
        val remainingHours = (seconds / Config.HOUR_SECONDS) % 24
        // 计算剩余的分钟部分
        val remainingMinutes = (seconds / 60) % 60

        // The input is expected to be epoch seconds already shifted to local time, so the two
        // remainders give the wall-clock hour and minute.
        return String.format("%02d:%02d", remainingHours, remainingMinutes)
    }

    /**
     * 将角度转换为分钟和秒（一圈360°为1小时）
     * @param angle 输入的角度
     * @return 时间字符串（如 "3:5"）
     */
    fun getMinuteAngleToTime(angle: Float): String {
        //一个小时是360°，将角度换算为秒数
        val countAngle = (angle / 360 * 3600).toDouble()
        val timeStr = String.format(Locale.US, "%.1f", countAngle)
        Log.e("time select count", timeStr)
        val timeAfter = timeStr.toDouble()
        // Calculate minute and second
        val miniuteDiff = floor(timeAfter / 60).toInt()
        Log.e("time select minute", miniuteDiff.toString())

        // The remainder of the one-decimal value is floored, so 59.9 s shows as 59.
        val secondDiff = floor(timeAfter % 60).toInt()
        Log.e("time select secound", secondDiff.toString())

        return "$miniuteDiff:$secondDiff"
    }

    /**
     * 获取本地时间自1970年起经过的秒数
     * @return 秒数
     */
    fun getPassedSeconds(): Int {
        // The current instant is moved by the default zone's raw offset, plus its daylight saving
        // amount when daylight time is in effect now, so dividing the result by 1000 yields local
        // wall-clock seconds.
        val c = Calendar.getInstance()
        var timeZone = TimeZone.getDefault()
        val inDaylightTime = timeZone.inDaylightTime(Date())
        var timeInMillis = c.timeInMillis
        val offset = c.timeZone.rawOffset + if (inDaylightTime) {
            timeZone = TimeZone.getDefault()
            timeZone.dstSavings
        } else 0
        timeInMillis += offset
        return (timeInMillis / 1000).toInt()
    }

    /**
     * 获取传入时区的当地时间自1970年起经过的秒数
     * @param zone 时区ID
     * @return 秒数
     */
    fun getZoneSeconds(zone: String): Int {
        // An unknown zone id gives GMT from TimeZone.getTimeZone, so the result falls back to zero
        // offset.
        val timeZone = TimeZone.getTimeZone(zone)
        val c = Calendar.getInstance(timeZone)
        val inDaylightTime = timeZone.inDaylightTime(Date())
        var timeInMillis = c.timeInMillis
        val offset = c.timeZone.rawOffset + if (inDaylightTime) {
            timeZone.dstSavings
        } else 0
        timeInMillis += offset
        return (timeInMillis / 1000).toInt()
    }

    /**
     * 获取传入时区的当地时间
     * @param zone 时区ID
     * @return 时间字符串（HH:mm）
     */
    fun getZonesTime(zone: String): String {
        // The calculation is the same as in getZoneSeconds, but the shifted seconds are formatted
        // directly as the zone's HH:mm.
        val timeZone = TimeZone.getTimeZone(zone)
        val c = Calendar.getInstance(timeZone)
        val inDaylightTime = timeZone.inDaylightTime(Date())
        var timeInMillis = c.timeInMillis
        val offset = c.timeZone.rawOffset + if (inDaylightTime) {
            timeZone.dstSavings
        } else 0
        timeInMillis += offset
        return getFormattedTime((timeInMillis / 1000).toInt())
    }

    /**
     * 将时间转换为角度，24小时对应720度
     * @param hour   小时
     * @param minute 分钟
     * @return 时间对应的角度
     */
    fun getFloatAngle(hour: Int, minute: Int): Float {
        // This is the inverse of getAngleToTime at 2 minutes per degree, e.g. 6:30 is 390 minutes,
        // which gives 195°.
        return (((hour * 60 + minute).toDouble() / 24 / 60 * 720).toFloat())
    }

    /**
     * The two arguments are treated as minutes and seconds of a 360°-per-hour dial, so (15, 50) is
     * 950 s and gives 95°, the inverse of getMinuteAngleToTime.
     */
    fun getMinuteFloatAngle(hour: Int, minute: Int): Float {
        //一个小时是360°，将生产的总时间/3600 = 所占秒的比例， 在* 360 = 所占度数。
        return (((hour * 60 + minute).toDouble() / 60 / 60 * 360).toFloat())
    }

    /**
     * This computes the same value as getMinuteFloatAngle for the same arguments.
     */
    fun getWeekDays(hour: Int, minute: Int): Float {
        //一个小时是360°，将生产的总时间/3600 = 所占秒的比例， 在* 360 = 所占度数。
        return (((hour * 60 + minute).toDouble() / 60 / 60 * 360).toFloat())
    }
}
