/*
 * Opens a private SharedPreferences file through the application context; each get makes a new
 * wrapper, while Android hands back the same preferences object for a given name.
 */
package appkit.common.base.core.util

import android.content.Context
import android.content.SharedPreferences
import com.jp.camera.honeyedface.app.MYMyApplication

/** A SharedPreferences file by name ("app_config", or the app's default file when no name is given). */
class AppPrefs private constructor(name: String) {

    val prefs: SharedPreferences = MYMyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        // Without a name this is "<package>_preferences", the file Android uses for its default
        // shared preferences.
        fun get(name: String = MYMyApplication.CONTEXT.packageName + "_preferences"): AppPrefs = AppPrefs(name)
    }
}
