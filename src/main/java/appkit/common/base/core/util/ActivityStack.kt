/*
 * Process-wide registry of open activities with an exit path that finishes them all and then kills
 * the process.
 */
package appkit.common.base.core.util

import android.app.Activity
import android.os.Process

/** The app's open activities, kept by MYMyApplication's lifecycle callbacks. */
class ActivityStack private constructor() {

    val activities: MutableList<Activity> = mutableListOf()

    /** Leaves the app: finishes every open activity, then ends the process. */
    fun exitApp() {
        // Iterates a copy, so the list may change while activities are finished without breaking
        // the loop.
        activities.toList().forEach { it.finish() }
        activities.clear()
        // Ends the process at once; nothing after this call runs.
        Process.killProcess(Process.myPid())
    }

    companion object {
        private val INSTANCE = ActivityStack()

        fun getInstance(): ActivityStack = INSTANCE
    }
}
