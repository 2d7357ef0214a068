/*
 * Subclasses supply initVM and startObserve; mViewModel stays null until initActivity has run.
 */
package com.jp.camera.honeyedface.ui.base

import android.os.Bundle

/** MYBaseActivity with a view model: set up and observed before initV / initD run. */
abstract class MYBaseVMActivity<VM> : MYBaseActivity() {

  var mViewModel: VM? = null

  abstract fun initVM(): VM
  abstract fun startObserve()

  override fun initActivity(savedInstanceState: Bundle?) {
    mViewModel = initVM()
    startObserve()
    super.initActivity(savedInstanceState)
  }
}
