/*
 * Base activity that fixes the setup order for its subclasses. onCreate applies the theme,
 * inflates the layout from setLayoutId, locks the screen to portrait and styles the status bar. It
 * then calls initV followed by initD through initActivity. The class also holds one progress
 * dialog fragment in lyDiaFragment, which showProgressDialog creates and reuses until
 * dismissProgressDialog clears it.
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

abstract class MYBaseActivity : AppCompatActivity() {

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
    immersionBar.statusBarColor(R.color.RUT)
    immersionBar.init()
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so that it applies to the window and to the views
    // inflated afterwards.
    setTheme(appTheme)
    super.onCreate(savedInstanceState)
    setContentView(setLayoutId())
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
   * Creates the dialog on first use, then reuses the same instance on later calls until
   * dismissProgressDialog sets it to null.
   */
  fun showProgressDialog(@StringRes msgId: Int) {
    if (lyDiaFragment != null) {
      lyDiaFragment?.show(supportFragmentManager, msgId, false)
    } else {
      lyDiaFragment = MYDiaFragment.newInstance()
      lyDiaFragment?.show(supportFragmentManager, msgId, false)
    }
  }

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
