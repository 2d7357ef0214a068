// Stand-in for Tencent's com.tencent.mmkv.MMKV (its native library cannot load here): the same
// key-value calls kept in one SharedPreferences file ("mmkv.default"). Writes are committed at once;
// a number is read back under any numeric type, and a missing key or a value of another kind gives
// the default.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()

    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    /** null removes the key. */
    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean =
        prefs.all[key] as? Boolean ?: defaultValue

    fun decodeInt(key: String, defaultValue: Int = 0): Int = (prefs.all[key] as? Number)?.toInt() ?: defaultValue

    fun decodeLong(key: String, defaultValue: Long = 0L): Long = (prefs.all[key] as? Number)?.toLong() ?: defaultValue

    fun decodeString(key: String, defaultValue: String? = null): String? = prefs.all[key] as? String ?: defaultValue

    companion object {
        private var appContext: Context? = null
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context) {
            appContext = context.applicationContext ?: context
            default = null
        }

        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV {
            val context = appContext ?: throw IllegalStateException("You should call MMKV.initialize() first.")
            return default ?: MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)).also { default = it }
        }
    }
}
