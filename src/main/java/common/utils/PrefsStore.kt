/*
 * Wraps MMKV's default instance for typed reads and writes, and gathers the date, media-scan,
 * version and analytics helpers. The kv getter fetches the default instance on every call, so MMKV
 * must be initialised before any method here runs. Reads supply defaults: "" for strings, false
 * for booleans and the caller's value for ints.
 */
package common.utils

import android.content.Context
import android.media.MediaScannerConnection
import com.jp.camera.honeyedface.app.MYMyApplication
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The app's key-value store over MMKV's default instance (so a value put here is the one
 * MMKV.defaultMMKV().decodeXxx reads), plus the small static helpers the screens reach through it:
 * day maths, the media scan, the app version and the sticker analytics event.
 */
object PrefsStore {

    private val kv: MMKV
        get() = MMKV.defaultMMKV()

    fun put(key: String, value: String) {
        kv.encode(key, value)
    }

    fun put(key: String, value: Boolean) {
        kv.encode(key, value)
    }

    fun put(key: String, value: Long) {
        kv.encode(key, value)
    }

    fun put(key: String, value: Int) {
        kv.encode(key, value)
    }

    /** A missing key reads as "". */
    fun getString(key: String): String = kv.decodeString(key) ?: ""

    fun getBoolean(key: String): Boolean = kv.decodeBool(key, false)

    fun getInt(key: String, default: Int): Int = kv.decodeInt(key, default)

    /** Whole days from [start] to [end], positive when [end] is later; the time of day is ignored. */
    fun daysBetween(start: Date, end: Date): Int {
        val dayMs = 24 * 60 * 60 * 1000L
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes. Example: a start at
        // 23:00 and an end at 01:00 the next day both drop to their midnights, one day apart,
        // giving 1 although only two hours passed.
        return Math.round((startOfDay(end) - startOfDay(start)).toDouble() / dayMs).toInt()
    }

    /** True when [date] ("yyyy-M-d H:m") is a real calendar date and time. */
    fun isValidDate(date: String): Boolean {
        val format = SimpleDateFormat("yyyy-M-d H:m")
        // Strict parsing rejects out-of-range fields: a 30 February string throws and gives false,
        // where lenient parsing would roll it into March.
        format.isLenient = false
        return try {
            format.parse(date) != null
        } catch (e: ParseException) {
            false
        }
    }

    /** True when [date] falls on today's calendar day. */
    fun isUnlockedToday(date: Date): Boolean = daysBetween(date, Date()) == 0

    private fun startOfDay(date: Date): Long {
        // Calendar.getInstance uses the default time zone, so day boundaries fall at local
        // midnight.
        val c = Calendar.getInstance()
        c.time = date
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    /** Lets the gallery see a newly written picture. */
    fun notifyMediaScan(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }

    fun versionName(): String? {
        val ctx = MYMyApplication.CONTEXT
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
    }

    fun getVersionName(): String = versionName() ?: ""

    fun trackSticker(name: String) {
        MobclickAgent.onEvent(MYMyApplication.CONTEXT, name)
    }
}
