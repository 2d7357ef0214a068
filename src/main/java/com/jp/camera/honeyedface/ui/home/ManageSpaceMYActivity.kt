/*
 * Activity that only inflates activity_home_manage through the base class, with both setup hooks
 * left empty.
 */
package com.jp.camera.honeyedface.ui.home

import android.os.Bundle

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

class ManageSpaceMYActivity : MYBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_home_manage
    }

    override fun initV(savedInstanceState: Bundle?) {


    }

    override fun initD() {
    }
}
