/*
 * The type of a read is chosen from the default's runtime class, so callers cast the Any result
 * back to it. The kv getter asks for MMKV's default instance on every use, so MMKV must be
 * initialised before the first call.
 */
package com.base.library.common.utils

import com.tencent.mmkv.MMKV

/**
 * Key-value store singleton over MMKV's default instance: get(key, default) answers with a value of
 * the default's type, put(key, value) stores Int, Long, Boolean or String values.
 */
class PreferenceStore private constructor() {

    private val kv: MMKV
        get() = MMKV.defaultMMKV()

    /**
     * Example: get("count", 0) reads an Int and gives 0 when the key is absent; a Float or other
     * default is returned as it is, without a read.
     */
    operator fun get(key: String, default: Any): Any = when (default) {
        is Int -> kv.decodeInt(key, default)
        is Long -> kv.decodeLong(key, default)
        is Boolean -> kv.decodeBool(key, default)
        is String -> kv.decodeString(key) ?: default
        else -> default
    }

    /**
     * Values of any other type are dropped, since the when has no else branch.
     */
    fun put(key: String, value: Any) {
        when (value) {
            is Int -> kv.encode(key, value)
            is Long -> kv.encode(key, value)
            is Boolean -> kv.encode(key, value)
            is String -> kv.encode(key, value)
        }
    }

    companion object {
        private val INSTANCE = PreferenceStore()

        /**
         * Lets Java call PreferenceStore.Companion.instance() beside getInstance(); both return
         * the same object.
         */
        @get:JvmName("instance")
        val instance: PreferenceStore
            get() = INSTANCE

        fun getInstance(): PreferenceStore = INSTANCE
    }
}
