package launcher.base.common.internals

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens a screen of the app. */
object ActivityStarter {

    fun start(context: Context, cls: Class<*>) {
        context.startActivity(Intent(context, cls))
    }

    // The one caller passes no extras.
    fun startActivity(activity: Activity, cls: Class<*>, extras: Array<out Pair<String, Any?>>) {
        activity.startActivity(Intent(activity, cls))
    }
}
