package common.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Handler
import android.os.Looper
import basekit.ext.toast.support.ToastUtil
import com.jp.camera.honeyedface.app.MYMyApplication
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import u7c72u8836u9c45u77e1.u7cf4u9f15u8c9cu77e1u7c3e.u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45

/**
 * The app's key-value store over MMKV's default instance (so a value put here is the one
 * MMKV.defaultMMKV().decodeXxx reads), plus the small static helpers the screens reach through it:
 * toasts, day maths, app version / channel and the sticker analytics event.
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

    fun putString(key: String, value: String) = put(key, value)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun putInt(key: String, value: Int) {
        kv.encode(key, value)
    }

    /** A missing key reads as "". */
    fun getString(key: String): String = kv.decodeString(key) ?: ""

    fun getBoolean(key: String): Boolean = kv.decodeBool(key, false)

    fun getInt(key: String, default: Int): Int = kv.decodeInt(key, default)

    /** Whole days from [start] to [end], positive when [end] is later; the time of day is ignored. */
    fun daysBetween(start: Date, end: Date): Int {
        val dayMs = 24 * 60 * 60 * 1000L
        return Math.round((startOfDay(end) - startOfDay(start)).toDouble() / dayMs).toInt()
    }

    /** True when [date] ("yyyy-M-d H:m") is a real calendar date and time. */
    fun isValidDate(date: String): Boolean {
        val format = SimpleDateFormat("yyyy-M-d H:m")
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
        val c = Calendar.getInstance()
        c.time = date
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    fun toast(msg: String) = ToastUtil.showToast(msg)

    fun showToast(msg: String) = ToastUtil.showToast(msg)

    fun PrefsStoreToast(msg: String) = ToastUtil.showToast(msg)

    /** Toast that may be called from any thread: it is shown on the main thread. */
    fun showToastSafe(msg: String) {
        Handler(Looper.getMainLooper()).post { ToastUtil.showToast(msg) }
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

    /** The distribution channel (the same one the application reports to analytics). */
    fun channelName(context: Context): String = u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45.矡鬚(context)

    fun trackSticker(name: String) {
        MobclickAgent.onEvent(MYMyApplication.CONTEXT, name)
    }
}
