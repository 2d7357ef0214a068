/*
 * Checks the day-bit helpers of Config and the text they name, seconds formatting, dial-angle
 * conversion in TimeUtils under a locale with a decimal comma, and how the next ring and a new
 * alarm's time follow from the current minute. Alarms come from the alarm helper and weekday bits
 * from dayBit; tearDown stops Koin after every test so the next one can start its own context.
 */
package com.jp.camera.honeyedface.alarm

import com.jp.camera.honeyedface.ui.alarm.Alarm
import com.jp.camera.honeyedface.ui.alarm.Config
import com.jp.camera.honeyedface.ui.alarm.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Locale

/** The day-bit and next-time rules of Config. */
@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {

    @After
    fun tearDown() = stopKoin()

    private fun alarm(minuteOfDay: Int, days: Int) = Alarm(1, minuteOfDay, days, true, "", "", "", 100, 10)

    /** Bit of a weekday, Monday = 1 … Sunday = 64, [daysAhead] days from today. */
    private fun dayBit(daysAhead: Int): Int {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, daysAhead)
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7; (day + 5) % 7 maps Monday 2 to 0, giving bit 1,
        // and Sunday 1 to 6, giving bit 64.
        return 1 shl ((c[Calendar.DAY_OF_WEEK] + 5) % 7)
    }

    @Test
    fun dayBitsAndTheirNames() {
        // Clearing bit 2 leaves 5 unchanged and turns 7 into 5.
        assertEquals(5, Config.removeBit(5, 2))
        assertEquals(5, Config.removeBit(7, 2))
        assertEquals(Config.EVERYDAY_BIT, Config.dayBits.fold(0) { days, bit -> Config.addBit(days, bit) })
        assertEquals("每天", Config.getAlarmSelectedDaysString(Config.EVERYDAY_BIT))
        assertEquals("周一到周五", Config.getAlarmSelectedDaysString(31))
        assertEquals("无重复", Config.getAlarmSelectedDaysString(Config.TODAY_BIT))
        assertEquals("周一 周三 周日", Config.getAlarmSelectedDaysString(Config.MONDAY_BIT + Config.WEDNESDAY_BIT + Config.SUNDAY_BIT))
        assertEquals("1小时2分钟5秒", Config.formatSecondsToTimeString(3725))
    }

    @Test
    fun dialAnglesReadUnderACommaLocale() {
        val saved = Locale.getDefault()
        // A locale that writes decimals with a comma; the old default is restored in finally even
        // when an assertion fails.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("3:10", TimeUtils.getAngleToTime(95f))
            assertEquals("15:30", TimeUtils.getMinuteAngleToTime(93f))
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun nextTimeSkipsTodayOnceItsTimeHasCome() {
        val now = Config.getCurrentDayMinutes()
        // today's weekday at the current minute: not again today, so a week on
        assertEquals("7天", Config.scheduleNextNormalAlarm(alarm(now, dayBit(0))))
        assertEquals("1天", Config.scheduleNextNormalAlarm(alarm(now, dayBit(1))))
        assertEquals("1天", Config.scheduleNextNormalAlarm(alarm(now, Config.TOMORROW_BIT)))
        // a new alarm gets the next half or full hour, wrapping to 0:00 after 23:30
        val created = Config.createNewAlarm().timeInMinutes
        assertTrue(created in 0 until Config.DAY_MINUTES && created % 30 == 0)
        // Rounds up to the next half hour, e.g. 10:15 (615) gives 615 / 30 = 20, plus 1, times 30
        // = 630, which is 10:30; the modulo takes 23:45 to 0.
        assertEquals((now / 30 + 1) * 30 % Config.DAY_MINUTES, created)
    }
}
