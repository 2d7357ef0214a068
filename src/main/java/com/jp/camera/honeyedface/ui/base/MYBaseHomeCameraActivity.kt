/*
 * Base activity with the same lifecycle as MYBaseActivity: it sets the theme, inflates the layout
 * from setLayoutId, locks the screen to portrait and styles the bars. It then runs initV before
 * initD through initActivity. It differs in bar styling, which uses ImmersionBar's barColor rather
 * than setting only the status bar color. It also shares the reusable lyDiaFragment progress
 * dialog pattern.
 */
package com.jp.camera.honeyedface.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.home.MYDiaFragment

import com.gyf.immersionbar.ImmersionBar

abstract class MYBaseHomeCameraActivity : AppCompatActivity() {

  @JvmField
  var lyDiaFragment: MYDiaFragment? = null

  @LayoutRes abstract fun setLayoutId(): Int
  abstract fun initV(savedInstanceState: Bundle?)
  abstract fun initD()

  val appTheme: Int
		@StyleRes
		get() = R.style.Theme_MYTheme_NoActionBar

  open fun initImmersionBar() {
    val immersionBar = ImmersionBar.with(this)
    immersionBar.statusBarDarkFont(true, 0.2f)
    // barColor colors the status and navigation bars together, unlike statusBarColor, which
    // targets only the status bar.
    immersionBar.barColor(R.color.aaaa)
    immersionBar.init()
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(appTheme)
    super.onCreate(savedInstanceState)
    setContentView(setLayoutId())
    // Any exception from forcing portrait is swallowed, so bar styling and subclass initialization
    // still run with the current orientation.
    try {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    } catch (_: Exception) {
    }
    initImmersionBar()
    initActivity(savedInstanceState)
  }

  open fun initActivity(savedInstanceState: Bundle?) {
    initV(savedInstanceState)
    initD()
  }

  /**
   * Creates the dialog only when none is held, so repeated calls show the same fragment instance.
   */
  fun showProgressDialog(@StringRes msgId: Int) {
    if (lyDiaFragment != null) {
      lyDiaFragment?.show(supportFragmentManager, msgId, false)
    } else {
      lyDiaFragment = MYDiaFragment.newInstance()
      lyDiaFragment?.show(supportFragmentManager, msgId, false)
    }
  }

  /**
   * Dismisses and drops the held dialog so that the next showProgressDialog builds a fresh
   * instance. It does nothing when no dialog is held.
   */
  fun dismissProgressDialog() {
    if (lyDiaFragment != null) {
      lyDiaFragment?.dismiss()
      lyDiaFragment = null
    }
  }

  public override fun onDestroy() {
    super.onDestroy()
  }
}
