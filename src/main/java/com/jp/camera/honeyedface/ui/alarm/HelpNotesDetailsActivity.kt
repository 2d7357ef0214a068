/*
 * Shows a help screen for one phone brand or security app, picked by name. The caller sets the
 * shared static titleString through actionStartHelpNotesDetails, and the activity reads it in
 * initV and initD instead of from Intent extras. initV pads the top bar below the status bar and
 * puts the name in the title. It also makes both back controls finish the screen. initD chooses
 * the image for that name.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

import com.common.base.ui.util.StatusBarHelper

class HelpNotesDetailsActivity : MYBaseActivity() {



    override fun setLayoutId(): Int = R.layout.activity_help_notes_details

    override fun initV(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.applyStatusBarPadding(this, rlTop)
        StatusBarHelper.setLightStatusBar(this, true)

        // The name is joined to a fixed prefix, so a title of "vivo" shows "帮助须知-vivo".
        findViewById<TextView>(R.id.tv_title).text = "帮助须知-${titleString}"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.help_notes_details_back).setOnClickListener { finish() }
    }


    override fun initD() {
        // Matching is exact and case-sensitive: "Vivo" or "OPPO" match no branch. In that case the
        // image keeps whatever background the layout gives it.
        when (titleString) {
        "华为" -> {
            findViewById<ImageView>(R.id.help_notes_details_image)
                .setBackgroundResource(R.mipmap.help_notes_details_huawei)
        }
            "小米" -> {
                findViewById<ImageView>(R.id.help_notes_details_image)
                    .setBackgroundResource(R.mipmap.help_notes_details_xiaomi)
            }
            "vivo" -> {
                findViewById<ImageView>(R.id.help_notes_details_image)
                    .setBackgroundResource(R.mipmap.help_notes_details_vivo)
            }
            "oppo" -> {
                findViewById<ImageView>(R.id.help_notes_details_image)
                    .setBackgroundResource(R.mipmap.help_notes_details_oppo)
            }
            "腾讯手机管家" -> {
                findViewById<ImageView>(R.id.help_notes_details_image)
                    .setBackgroundResource(R.mipmap.help_notes_details_tencent)
            }
            "百度手机卫士" -> {
                findViewById<ImageView>(R.id.help_notes_details_image)
                    .setBackgroundResource(R.mipmap.help_notes_details_baidu)
            }
            "猎豹清理大师" -> {
                findViewById<ImageView>(R.id.help_notes_details_image)
                    .setBackgroundResource(R.mipmap.help_notes_details_liebao)
            }
            "360手机卫士" -> {
                findViewById<ImageView>(R.id.help_notes_details_image)
                    .setBackgroundResource(R.mipmap.help_notes_details_360)
            }
        }
    }

    companion object{
        /**
         * Shared by every instance and holding only the most recent title passed in, so the value
         * must be set before the activity is created.
         */
        @JvmField
        var titleString = ""
        /**
         * Stores the title in the static field before starting the activity, because the Intent
         * carries no extras; each later call replaces the value.
         */
        fun actionStartHelpNotesDetails(activity:Activity, title: String) {
            titleString = title
            activity.startActivity(Intent(activity, HelpNotesDetailsActivity::class.java))
        }
    }
}
