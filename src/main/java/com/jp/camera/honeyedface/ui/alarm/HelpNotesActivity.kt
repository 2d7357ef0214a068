/*
 * Shows a help menu of phone brands and security apps, and opens HelpNotesDetailsActivity with a
 * label string for whichever entry is tapped. The layout id comes from setLayoutId, and initV
 * finds views by id inside it, so it works only once that layout is inflated. Each entry repeats
 * one pattern: a listener object that starts the detail screen, and a throttled RxView click
 * stream that hands its events to ClickEventHelper together with that listener.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import com.common.base.ui.util.StatusBarHelper
import appcore.support.base.common.utils.ClickEventHelper
import java.util.concurrent.TimeUnit

class HelpNotesActivity : MYBaseActivity() {

    /**
     * Resource id handed to MYBaseActivity; every findViewById call in initV looks inside this
     * layout.
     */
    override fun setLayoutId(): Int {
        return R.layout.help_notes_act
    }

    override fun initV(savedInstanceState: Bundle?) {
        //修改顶部padding
        StatusBarHelper.applyStatusBarPadding(this,findViewById<RelativeLayout>(R.id.rl_top))
        //设置状态栏亮色模式
        StatusBarHelper.setLightStatusBar(this,true)
        //修改标题栏标题
        findViewById<TextView>(R.id.tv_title).setText("帮助须知")
        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        //VIVO
        val vivoListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                // The label string is the only thing that tells entries apart on the detail
                // screen. Here it is lowercase Latin, while most others are Chinese text, so
                // editing a label changes exactly what HelpNotesDetailsActivity receives.
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity,"vivo")
            }
        }
        // throttleFirst lets the first click through and drops the rest for 2 seconds. For
        // example, taps at 0 s, 0.5 s and 2.5 s pass only the 0 s and 2.5 s taps, so a double tap
        // opens one detail screen.
        RxView.clicks(findViewById<TextView>(R.id.help_notes_vivo)).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickEventHelper.handleClick(vivoListener, it) }
        //OPPO
        val oppoListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity,"oppo")
            }
        }
        RxView.clicks(findViewById<TextView>(R.id.help_notes_oppo)).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickEventHelper.handleClick(oppoListener, it) }
        //小米
        val xiaomiListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity,"小米")
            }
        }
        RxView.clicks(findViewById<TextView>(R.id.help_notes_xiaomi)).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickEventHelper.handleClick(xiaomiListener, it) }
        //华为
        val huaweiListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity,"华为")
            }
        }
        RxView.clicks(findViewById<TextView>(R.id.help_notes_huawei)).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickEventHelper.handleClick(huaweiListener, it) }
        //360
        val security360Listener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                // The labels for the app entries name the full app, not just the brand.
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity,"360手机卫士")
            }
        }
        RxView.clicks(findViewById<TextView>(R.id.help_notes_360)).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickEventHelper.handleClick(security360Listener, it) }
        //百度
        val baiduListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity,"百度手机卫士")
            }
        }
        RxView.clicks(findViewById<TextView>(R.id.help_notes_baidu)).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickEventHelper.handleClick(baiduListener, it) }
        //猎豹
        val liebaoListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "猎豹清理大师")
            }
        }
        RxView.clicks(findViewById<TextView>(R.id.help_notes_liebao)).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickEventHelper.handleClick(liebaoListener, it) }
        //腾讯
        val tencentListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                HelpNotesDetailsActivity.actionStartHelpNotesDetails(this@HelpNotesActivity, "腾讯手机管家")
            }
        }
        // The last entry follows the same pattern, so a new entry needs its own view id in
        // help_notes_act, a listener and a subscription like this one.
        RxView.clicks(findViewById<TextView>(R.id.help_notes_tencent)).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickEventHelper.handleClick(tencentListener, it) }
    }

    /**
     * Nothing is loaded here; the menu is static and all setup happens in initV.
     */
    override fun initD() {
    }

    companion object {
        /**
         * Starts this screen with an explicit intent and no extras, using the caller's activity as
         * the context.
         */
        fun actionStart(activity: Activity) {
            activity.startActivity(Intent(activity, HelpNotesActivity::class.java))
        }
    }
}
