package launcher.base.common.internals

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens a screen of the app, optionally with String / Int / Long / Boolean extras. */
object ActivityStarter {

    fun start(context: Context, cls: Class<*>) {
        context.startActivity(Intent(context, cls))
    }

    fun startActivity(activity: Activity, cls: Class<*>, extras: Array<out Pair<String, Any?>>) {
        val intent = Intent(activity, cls)
        for ((key, value) in extras) {
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
            }
        }
        activity.startActivity(intent)
    }
}
