package com.jp.camera.honeyedface.crosscut

import common.utils.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

/** The calendar-day rules behind the daily effect unlock and the alarms' day offsets. */
class DayRulesTest {

    @Test
    fun unlockLastsUntilMidnightAndDaysCountCalendarDays() {
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 1)
        assertTrue(PrefsStore.isUnlockedToday(c.time))
        c.add(Calendar.MINUTE, -2)
        assertFalse(PrefsStore.isUnlockedToday(c.time))
        assertFalse(PrefsStore.isUnlockedToday(Date(0)))

        val lateEvening = Calendar.getInstance().apply { set(2026, Calendar.JANUARY, 31, 23, 0) }.time
        val earlyTwoDaysOn = Calendar.getInstance().apply { set(2026, Calendar.FEBRUARY, 2, 1, 0) }.time
        assertEquals(2, PrefsStore.daysBetween(lateEvening, earlyTwoDaysOn))
        assertEquals(-2, PrefsStore.daysBetween(earlyTwoDaysOn, lateEvening))
    }
}
