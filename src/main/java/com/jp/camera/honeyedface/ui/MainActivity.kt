/*
 * Runs a four-tab bottom bar in which each tab shows its own fragment in one shared container.
 * Fragments that have been shown stay attached and are only hidden when another tab is chosen.
 * initV takes back fragments restored by the fragment manager, commits the camera tab through
 * setDefaultFragment and then sets up each tab's click handler. Each handler hides every known
 * fragment, resets the bar through updateDefault, recolours the status bar, adds or shows its own
 * fragment and marks its tab selected. onNewIntent can switch to the alarm tab, and back must be
 * pressed twice within two seconds to finish.
 */
package com.jp.camera.honeyedface.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.alarm.AlarmClockFragmentTT
import com.jp.camera.honeyedface.ui.alarm.Config
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import com.jp.camera.honeyedface.ui.camera.HomeCameraMYFragment
import com.jp.camera.honeyedface.ui.home.HomeFragmentMY
import com.jp.camera.honeyedface.ui.tax.TaxFragment

import com.jp.camera.honeyedface.util.AppUtils

import com.gyf.immersionbar.ImmersionBar

class MainActivity : MYBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_main_my
    /**
     * A tab's fragment field is null until that tab is first chosen or a restored instance is
     * picked up; null makes a click handler add a new fragment instead of showing the existing
     * one.
     */
    private var defFragment: HomeCameraMYFragment? = null
    private var txFragment: HomeFragmentMY? = null
    private var taxFragment: TaxFragment? = null
    private var alarmFragment: AlarmClockFragmentTT? = null
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press is always more than 2000 ms later and only shows the toast.
     */
    private var firstTime = 0L
    var isbz = false
    override fun initD() {
    }

    /**
     * The restored fragments must be assigned before setDefaultFragment, because that method uses
     * isAdded to choose between show and add.
     */
    override fun initV(savedInstanceState: Bundle?) {

        ImmersionBar.with(this).apply {
            statusBarDarkFont(true, 0.2f)
            statusBarColor(R.color.main_bar_start)
            init()
        }
        loadTime = System.currentTimeMillis()
        // After a recreation the fragment manager has restored the tabs' fragments; take them back
        // so that they are hidden and shown, not added a second time.
        for (fragment in supportFragmentManager.fragments) when (fragment) {
            is HomeCameraMYFragment -> defFragment = fragment
            is HomeFragmentMY -> txFragment = fragment
            is TaxFragment -> taxFragment = fragment
            is AlarmClockFragmentTT -> alarmFragment = fragment
        }
        // Only the camera tab's fragment is built here; the other tabs stay null until their first
        // click unless a restored instance was found above.
        if (defFragment == null) {
            defFragment = HomeCameraMYFragment()
        }
        setDefaultFragment()
        // Returning early on a tab that is already selected skips a transaction that would change
        // nothing. updateDefault runs before this tab's highlight is set, so the reset cannot
        // clear it.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) return@setOnClickListener
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            hideFragment(fragmentTransaction)

            updateDefault()

            ImmersionBar.with(this).apply {
                statusBarDarkFont(true, 0.2f)
                barColor(R.color.status_tab_camera)
                init()
            }

            // After initV this field is never null, so this handler always takes the show branch.
            if (defFragment == null) {
                defFragment = HomeCameraMYFragment()
                fragmentTransaction.add(
                    R.id.container, defFragment!!
                )
            } else {
                fragmentTransaction.show(defFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(
                resources.getColor(
                    R.color.tab_text_selected
                )
            )
            findViewById<ImageView>(R.id.iv_one)
                .setImageResource(R.mipmap.ic_index_def_pr)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            // commit only schedules the fragment change on the main thread, while the tab's text,
            // icon and selected state above change at once.
            fragmentTransaction.commit()
        }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) return@setOnClickListener
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            hideFragment(fragmentTransaction)

            updateDefault()
            // The second, third and fourth tabs all use status_tab_other; only the camera tab uses
            // status_tab_camera.
            ImmersionBar.with(this).apply {
                statusBarDarkFont(true, 0.2f)
                barColor(R.color.status_tab_other)
                init()
            }

            // The first click adds a new HomeFragmentMY. Later clicks show the same instance, so
            // its state is kept across tab switches.
            if (txFragment == null) {
                txFragment = HomeFragmentMY()
                fragmentTransaction.add(
                    R.id.container, txFragment!!
                )
            } else {
                fragmentTransaction.show(txFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(
                resources.getColor(
                    R.color.tab_text_selected
                )
            )
            findViewById<ImageView>(R.id.iv_two)
                .setImageResource(R.mipmap.ic_tx_pr)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            fragmentTransaction.commit()
        }
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) return@setOnClickListener
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            hideFragment(fragmentTransaction)

            updateDefault()

            ImmersionBar.with(this).apply {
                statusBarDarkFont(true, 0.2f)
                barColor(R.color.status_tab_other)
                init()
            }

            // The alarm tab follows the same add-once, then show pattern, and onNewIntent reaches
            // it through performClick.
            if (alarmFragment == null) {
                alarmFragment = AlarmClockFragmentTT()
                fragmentTransaction.add(
                    R.id.container, alarmFragment!!
                )
            } else {
                fragmentTransaction.show(alarmFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(
                resources.getColor(
                    R.color.tab_text_selected
                )
            )
            findViewById<ImageView>(R.id.iv_three)
                .setImageResource(R.mipmap.ic_alarm_pr)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            fragmentTransaction.commit()
        }
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) return@setOnClickListener
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            hideFragment(fragmentTransaction)

            updateDefault()

            ImmersionBar.with(this).apply {
                statusBarDarkFont(true, 0.2f)
                barColor(R.color.status_tab_other)
                init()
            }

            // The tax tab is created lazily like the others, on its first click or from a restored
            // instance.
            if (taxFragment == null) {
                taxFragment = TaxFragment()
                fragmentTransaction.add(
                    R.id.container, taxFragment!!
                )
            } else {
                fragmentTransaction.show(taxFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(
                resources.getColor(
                    R.color.tab_text_selected
                )
            )
            findViewById<ImageView>(R.id.iv_four)
                .setImageResource(R.mipmap.ic_sendo_pr)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            fragmentTransaction.commit()
        }

        // Runs off the main thread
        Thread { AppUtils.fetchAccessToken() }.start()
        // The launch intent is handled the same way as a later one, so a request for the alarm tab
        // works on a cold start too. This call must come after the listeners are set, because
        // performClick does nothing on a view without a listener.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra reads as -1 and a null intent gives null, and neither equals TAB_ALARM.
        // The click goes through the tab's listener, so a request while the alarm tab is already
        // selected returns early.
        if (intent?.getIntExtra(Config.OPEN_TAB, -1) == Config.TAB_ALARM) findViewById<LinearLayout>(R.id.ll_three).performClick()
    }

    /**
     * The fragment about to be shown is hidden here as well. It is shown again later in the same
     * transaction, and because the steps run in order it ends up visible.
     */
    private fun hideFragment(fragmentTransaction: FragmentTransaction) {
        defFragment?.let { fragmentTransaction.hide(it) }
        txFragment?.let { fragmentTransaction.hide(it) }
        taxFragment?.let { fragmentTransaction.hide(it) }
        alarmFragment?.let { fragmentTransaction.hide(it) }
    }
    var loadTime: Long = 0
    val handler = Handler()

    /**
     * Adds the first tab's fragment (or shows it, with the other restored tabs hidden, after a
     * recreation) and marks that tab selected, so the bottom bar and the container agree at startup.
     */
    private fun setDefaultFragment() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true, 0.2f)
            init()
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // isAdded is true only when initV picked up a restored camera fragment. In that case the
        // other restored tabs are hidden so that only the camera tab shows; on a fresh start the
        // fragment is simply added.
        if (defFragment!!.isAdded) {
            hideFragment(fragmentTransaction)
            fragmentTransaction.show(defFragment!!)
        } else fragmentTransaction.add(
            R.id.container, defFragment!!
        )
        fragmentTransaction.commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_selected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_index_def_pr)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    /**
     * Sets all four tabs to unselected, with normal text colour and their normal icons, and
     * repaints the bar background. Click handlers call this before they highlight their own tab.
     */
    private fun updateDefault() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_bot).setBackgroundColor(resources.getColor(R.color.tab_bar_bg))
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.tab_text_normal))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_index_def_nr)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_tx_nr)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.ic_alarm_nr)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.ic_sendo_nr)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // For example, presses at t and t+1500 ms finish the activity. Presses at t and t+2500 ms
        // show the toast again, and the second press becomes the new reference time.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes any callbacks or messages still queued on handler so that none run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
