package systembar.styling.core

import android.app.Activity
import androidx.annotation.ColorRes
import com.gyf.immersionbar.ImmersionBar

/** The base activities' status bar set-up, over ImmersionBar (of = with, darkFont = statusBarDarkFont, commit = init). */
class BarStyler private constructor(private val bar: ImmersionBar) {

    fun darkFont(dark: Boolean, alpha: Float) = apply { bar.statusBarDarkFont(dark, alpha) }

    fun statusBarColor(@ColorRes color: Int) = apply { bar.statusBarColor(color) }

    fun barColor(@ColorRes color: Int) = apply { bar.barColor(color) }

    fun commit() = bar.init()

    companion object {
        fun of(activity: Activity): BarStyler = BarStyler(ImmersionBar.with(activity))
    }
}
