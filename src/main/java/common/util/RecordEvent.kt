package common.util

import common.utils.PrefsStore

/** Stores [value] as a string under this key in the app's key-value store. */
fun String.recordEvent(value: String) = PrefsStore.putString(this, value)
