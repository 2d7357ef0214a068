/*
 * Displays a fixed explanation screen laid out in XML. The top bar is padded below the status bar
 * and uses dark status-bar icons, the title is set in code, and the back arrow simply finishes the
 * activity.
 */
package com.jp.camera.honeyedface.ui.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.base.ui.util.StatusBarHelper
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

class ATItemExplainActivity : MYBaseActivity() {

    override fun setLayoutId(): Int = R.layout.at_item_explain

    override fun initD() {
    }


    override fun initV(savedInstanceState: Bundle?) {
        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.applyStatusBarPadding(this, rl_top)
        StatusBarHelper.setLightStatusBar(this, true)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "专项附加扣除说明"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

}
