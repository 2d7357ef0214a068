/*
 * Starts an activity by class with no extras or flags, so callers pass an Activity context.
 */
package launcher.base.common.internals

import android.content.Context
import android.content.Intent

/** Opens a screen of the app. */
object ActivityStarter {

    fun start(context: Context, cls: Class<*>) {
        context.startActivity(Intent(context, cls))
    }
}
