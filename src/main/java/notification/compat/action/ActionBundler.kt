/*
 * Turns an action's icon into a nested Bundle under "icon"; an action without an icon yields an
 * empty Bundle.
 */
package notification.compat.action

import android.os.Bundle
import androidx.core.app.NotificationCompat

/**
 * Packs a notification action into the Bundle kept in the notification's extras (androidx keeps its
 * own NotificationCompatJellybean.getBundleForAction package-private).
 */
object ActionBundler {

    fun toBundle(action: NotificationCompat.Action): Bundle {
        val bundle = Bundle()
        action.iconCompat?.let { bundle.putBundle("icon", it.toBundle()) }
        return bundle
    }
}
