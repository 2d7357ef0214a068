package notification.compat.action

import android.os.Bundle

/** Packs a notification action into the Bundle kept in the notification's extras. */
object ActionBundler {

    fun toBundle(action: CompatAction): Bundle {
        val bundle = Bundle()
        action.icon?.let { bundle.putBundle("icon", it.toBundle()) }
        return bundle
    }
}
