/*
 * Checks that every listed runtime permission is granted, and opens the app details settings page
 * where the user grants them by hand.
 */
package vendor.app.core.common.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/** Runtime permission checks and the app's system settings page (where the user grants them). */
object PermissionUtils {

    /**
     * all() is true for an empty array.
     */
    fun hasPermissions(permissions: Array<String>, activity: Activity): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    fun openPermissionSettings(activity: Activity) {
        // The package: URI built from this app's package name selects its own details page.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }
}
