package appkit.common.base.core.util

import android.content.Context
import android.content.SharedPreferences
import com.jp.camera.honeyedface.app.MYMyApplication

/**
 * A SharedPreferences file by name ("app_config", or the app's default file when no name is given).
 * prefs, sp and preferences are the same SharedPreferences under the names the screens use.
 */
class PrefsStore private constructor(name: String) {

    val prefs: SharedPreferences = MYMyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    val sp: SharedPreferences get() = prefs

    val preferences: SharedPreferences get() = prefs

    companion object {
        fun get(name: String = MYMyApplication.CONTEXT.packageName + "_preferences"): PrefsStore = PrefsStore(name)

        fun getInstance(): PrefsStore = get()
    }
}
