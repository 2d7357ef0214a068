/*
 * Saves and loads lists as JSON strings under a key in PrefsStore, with a fresh Gson each call; an
 * absent or empty value reads as a new empty list.
 */
package com.common.library.base.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.utils.PrefsStore

/** Lists kept as Gson JSON in the app's key-value store (e.g. the "templates" history of pictures). */
class CacheStore private constructor() {

    fun <T> getDataList(key: String): MutableList<T> {
        val json = PrefsStore.getString(key)
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<MutableList<T>>() {}.type)
    }

    fun <T> putDataList(key: String, list: MutableList<T>) {
        // Replaces the whole stored list; to add one item, read the list, change it and write it
        // back.
        PrefsStore.put(key, Gson().toJson(list))
    }

    companion object {
        private val INSTANCE = CacheStore()

        fun getInstance(): CacheStore = INSTANCE
    }
}
