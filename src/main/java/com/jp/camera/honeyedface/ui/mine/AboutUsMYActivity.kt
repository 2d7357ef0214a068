/*
 * Shows the about screen. The back icon finishes the activity, and initD pads the top bar for the
 * status bar, makes the status bar transparent, then sets a fixed title and a version label.
 */
package com.jp.camera.honeyedface.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

import com.common.base.ui.util.StatusBarHelper

import common.utils.PrefsStore

class AboutUsMYActivity : MYBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initV(savedInstanceState: Bundle?) {

        // 返回按钮点击事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initD() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)

        StatusBarHelper.applyStatusBarPadding(this, rlTop)
        StatusBarHelper.setTransparentStatusBar(this)

        // 设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "关于我们"

        // 设置版本号
        val tvVersion = findViewById<TextView>(R.id.tv_version)

        // Prefixes V to the stored version name, so a name of 1.2.0 is shown as V1.2.0.
        tvVersion.text = "V" + PrefsStore.getVersionName()
    }
}
