/*
 * Gives title-bar screens the shared bar setup in initV and an empty initD, so subclasses override
 * only what they need. The layout must contain rl_top and iv_back, which initV looks up.
 */
package com.jp.camera.honeyedface.ui.base

import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.jp.camera.honeyedface.R

/**
 * A page with a top bar (rl_top) moved below the status bar and a back arrow (iv_back) that closes
 * it. Subclasses call super.initV first, then fill the page.
 */
abstract class MYTitleBarActivity : MYBaseActivity() {

    override fun initV(savedInstanceState: Bundle?) {
        ImmersionBar.setTitleBar(this, findViewById<View>(R.id.rl_top))
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initD() {}
}
