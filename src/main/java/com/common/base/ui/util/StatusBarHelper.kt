/*
 * Wraps ImmersionBar calls; each init() applies its settings to that activity's window, and the
 * padding helper lets a top bar sit below the status bar area.
 */
package com.common.base.ui.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status bar helper of the screens. The pages draw under the status bar, so the top bar gets the
 * status bar's height added on top (padding, and height when fixed); setTransparentStatusBar gives a
 * transparent status bar with dark icons.
 */
object StatusBarHelper {

    fun applyStatusBarPadding(context: Context, view: View) {
        val height = ImmersionBar.getStatusBarHeight(context)
        val lp = view.layoutParams
        // Only a fixed positive height grows; WRAP_CONTENT (-2) and MATCH_PARENT (-1) grow through
        // the padding alone. E.g. a 56px bar with a 24px status bar becomes 80px tall with 24px
        // more top padding.
        if (lp != null && lp.height > 0) {
            lp.height += height
            view.layoutParams = lp
        }
        // Each call adds the height again, so apply it once per view.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Dark status bar icons when [dark] is true (for light page backgrounds). */
    fun setLightStatusBar(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark, 0.2f).init()
    }

    fun setTransparentStatusBar(activity: Activity) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true, 0.2f).init()
    }
}
