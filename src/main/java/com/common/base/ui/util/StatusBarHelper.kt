package com.common.base.ui.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status bar helper of the screens. The pages draw under the status bar, so the top bar gets the
 * status bar's height added on top (padding, and height when fixed); the one-argument calls give a
 * transparent status bar with dark icons.
 */
object StatusBarHelper {

    fun applyStatusBarPadding(context: Context, view: View) {
        val height = ImmersionBar.getStatusBarHeight(context)
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) {
            lp.height += height
            view.layoutParams = lp
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    fun adjustLayout(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun fitStatusBar(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun applyTopInset(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun setStatusBarPadding(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun setTopPadding(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun setStatusBar(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun setStatusBarView(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun applyTo(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun setPadding(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun setupTitleBar(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun bindLayout(context: Context, view: View) = applyStatusBarPadding(context, view)
    fun bindTop(context: Context, view: View) = applyStatusBarPadding(context, view)

    /** Dark status bar icons when [dark] is true (for light page backgrounds). */
    fun setLightStatusBar(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark, 0.2f).init()
    }

    fun setStatusBarMode(activity: Activity, dark: Boolean) = setLightStatusBar(activity, dark)
    fun setStatusBarLightMode(activity: Activity, dark: Boolean) = setLightStatusBar(activity, dark)

    fun setTransparentStatusBar(activity: Activity) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true, 0.2f).init()
    }

    fun init(activity: Activity) = setTransparentStatusBar(activity)
    fun apply(activity: Activity) = setTransparentStatusBar(activity)
    fun bindTopOther(activity: Activity) = setTransparentStatusBar(activity)
}
