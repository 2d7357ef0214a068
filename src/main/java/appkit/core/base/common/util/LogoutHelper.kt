/*
 * Logging out here means ending the app: logout finishes every activity in ActivityStack and kills
 * the process.
 */
package appkit.core.base.common.util

import appkit.common.base.core.util.ActivityStack

/** The settings screen's account exit: leaves the app through ActivityStack. */
class LogoutHelper private constructor() {

    fun logout() = ActivityStack.getInstance().exitApp()

    companion object {
        fun get(): LogoutHelper = LogoutHelper()
    }
}
