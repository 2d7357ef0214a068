/*
 * Covers the app's start-up, tabs, back handling, settings, account deletion, update answer and
 * progress dialog by building its activities under Robolectric and pressing their views. Start-up
 * state is read from the "app_config" preferences, where "agreement_status" records the agreement.
 * Most screens are reached from MainActivity's tab 1 through startMain, tab1Entry and follow.
 * Timed behaviour is checked by advancing the main looper's clock with idleFor. Dialogs and toasts
 * are checked through Robolectric's shadows, which are reset before any check that expects nothing
 * new.
 */
package com.jp.camera.honeyedface.core

import android.content.Context
import android.os.Looper
import android.os.Process
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.follow
import com.jp.camera.honeyedface.idle
import com.jp.camera.honeyedface.startMain
import com.jp.camera.honeyedface.tab1Entry
import com.jp.camera.honeyedface.app.MYMyApplication
import com.jp.camera.honeyedface.bean.QTUpdateBean
import com.jp.camera.honeyedface.dialogutils.MYDeleteDialog
import com.jp.camera.honeyedface.dialogutils.MYNewVersionDialog
import com.jp.camera.honeyedface.ui.MainActivity
import com.jp.camera.honeyedface.ui.alarm.AlarmClockFragmentTT
import com.jp.camera.honeyedface.ui.alarm.Config
import com.jp.camera.honeyedface.ui.camera.HomeCameraMYFragment
import com.jp.camera.honeyedface.ui.home.HomeFragmentMY
import com.jp.camera.honeyedface.ui.home.MYDiaFragment
import com.jp.camera.honeyedface.ui.home.ManageSpaceMYActivity
import com.jp.camera.honeyedface.ui.mine.AboutUsMYActivity
import com.jp.camera.honeyedface.ui.mine.SettingMYVMActivity
import com.jp.camera.honeyedface.ui.splash.AgreementDialog
import com.jp.camera.honeyedface.ui.splash.SplashActivity
import com.jp.camera.honeyedface.ui.tax.TaxFragment
import com.jp.camera.honeyedface.ui.webview.WebMYActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs A1–A5, A8, A9 and the version compare, driven from the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class CoreAppTest {

    /**
     * Read through a getter, so every use opens the preferences through the running test's
     * application context.
     */
    private val appConfig get() = MYMyApplication.CONTEXT.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    /**
     * Stopping Koin ends this test's global context, so the next test starts without it.
     */
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Reaches settings the way a user does: MainActivity first, then the settings entry on tab 1.
     */
    private fun settings(): SettingMYVMActivity = follow(tab1Entry(startMain(), R.id.home_camera_tv_setting), SettingMYVMActivity::class.java)

    /**
     * Hidden tab fragments stay in the manager, so only the container's unhidden fragments count
     * as shown; callers use single() to demand exactly one.
     */
    private fun shown(main: MainActivity): List<Fragment> =
        main.supportFragmentManager.fragments.filter { it.id == R.id.container && !it.isHidden }

    // A1: first start asks for the agreement; agreeing stores it and opens MainActivity on tab 1.
    @Test
    fun firstStartAgreeOpensMainOnTabOne() {
        // setup() takes the splash through resume, and by then the agreement dialog is the latest
        // dialog.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        // Agreeing stores true under "agreement_status" in "app_config".
        assertTrue(appConfig.getBoolean("agreement_status", false))
        assertTrue(splash.isFinishing)
        val intent = shadowOf(splash).nextStartedActivity
        // MainActivity is built from the intent the splash started, so whatever extras the splash
        // set reach it.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        assertTrue(main.findViewById<LinearLayout>(R.id.ll_one).isSelected)
        assertTrue(shown(main).single() is HomeCameraMYFragment)
    }

    // A4: not agreed: cancel keeps the dialog, both links open their pages, back leaves.
    @Test
    fun notAgreedDialogLinksAndBack() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        // Cancel neither closes the dialog nor starts any screen.
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)

        val text = dialog.findViewById<TextView>(R.id.tv_agreement)
        // LinkMovementMethod is what passes taps on the text to its spans; below, each span's
        // onClick is called directly.
        assertTrue(text.movementMethod is LinkMovementMethod)
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        // Spans come back in text order; each onClick starts a screen, and the EXTRA_URL of that
        // started intent is collected.
        val urls = spans.map {
            it.onClick(text)
            shadowOf(splash).nextStartedActivity
                .getStringExtra(WebMYActivity.EXTRA_URL)
        }
        val base = MYMyApplication.CONTEXT.getString(R.string.server_base_url)
        // Both pages hang off the server_base_url string, the privacy page first and then the user
        // agreement.
        assertEquals(listOf(base + "h5/privacy_agreement", base + "h5/user_agreement"), urls)

        // Back is sent to the dialog's onKeyDown, which finishes the splash without storing the
        // agreement.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(splash.isFinishing)
        assertFalse(appConfig.getBoolean("agreement_status", false))
    }

    // A2: each tab shows its own fragment and swaps the selected colours; open_tab opens the alarm tab.
    @Test
    fun tabsSwitchFragmentsAndColours() {
        val main = startMain()
        val selected = main.getColor(R.color.tab_text_selected)
        val normal = main.getColor(R.color.tab_text_normal)
        // Tab 1 comes last, so the loop ends on the start tab; each pass checks all four tabs, not
        // only the clicked one.
        val tabs = listOf(
            Triple(R.id.ll_two, R.id.tv_two, HomeFragmentMY::class.java),
            Triple(R.id.ll_three, R.id.tv_three, AlarmClockFragmentTT::class.java),
            Triple(R.id.ll_four, R.id.tv_four, TaxFragment::class.java),
            Triple(R.id.ll_one, R.id.tv_one, HomeCameraMYFragment::class.java)
        )
        for ((ll, tv, type) in tabs) {
            main.findViewById<LinearLayout>(ll).performClick()
            idle()
            assertTrue(type.isInstance(shown(main).single()))
            for ((other, otherTv, _) in tabs) {
                assertEquals(other == ll, main.findViewById<LinearLayout>(other).isSelected)
                // The chosen tab's text must use tab_text_selected, and every other tab's text
                // tab_text_normal.
                assertEquals(if (other == ll) selected else normal, main.findViewById<TextView>(otherTv).currentTextColor)
            }
        }

        // The alarm entry is a PendingIntent; its savedIntent, the Intent inside it, starts a
        // fresh MainActivity.
        val alarm = Config.getOpenAlarmTabIntent()
        val opened = Robolectric.buildActivity(MainActivity::class.java, shadowOf(alarm).savedIntent).setup().get()
        idle()
        assertTrue(opened.findViewById<LinearLayout>(R.id.ll_three).isSelected)
        assertTrue(shown(opened).single() is AlarmClockFragmentTT)

        // recreated (as on rotation) on tab 3: tab 1 is shown alone, and each tab is added once
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<LinearLayout>(R.id.ll_three).performClick()
        idle()
        val recreated = controller.recreate().get()
        idle()
        assertTrue(shown(recreated).single() is HomeCameraMYFragment)
        // Two container fragments, tab 1's and the restored tab 3's, show that recreation added no
        // second copy.
        assertEquals(2, recreated.supportFragmentManager.fragments.count { it.id == R.id.container })
        recreated.findViewById<LinearLayout>(R.id.ll_three).performClick()
        idle()
        assertTrue(shown(recreated).single() is AlarmClockFragmentTT)
    }

    // A3: one back press toasts, a second within 2 s leaves.
    @Test
    fun doubleBackLeaves() {
        val main = startMain()
        // No clock advance comes between the two presses, so the second falls within the
        // two-second window.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    // A5: settings shows the version, opens About and the two pages, keeps the personal switch.
    @Test
    fun settingsPages() {
        val settings = settings()
        // The expected label is "V " followed by the installed versionName.
        val version = "V " + settings.packageManager.getPackageInfo(settings.packageName, 0).versionName
        assertEquals(version, settings.findViewById<TextView>(R.id.tv_version).text.toString())

        settings.findViewById<View>(R.id.rl_about).performClick()
        assertEquals(AboutUsMYActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.findViewById<View>(R.id.rl_ys).performClick()
        // Only the path endings are checked, since the base comes from the server_base_url string.
        assertTrue(shadowOf(settings).nextStartedActivity.getStringExtra(WebMYActivity.EXTRA_URL)!!.endsWith("h5/privacy_agreement"))
        settings.findViewById<View>(R.id.rl_xy).performClick()
        assertTrue(shadowOf(settings).nextStartedActivity.getStringExtra(WebMYActivity.EXTRA_URL)!!.endsWith("h5/user_agreement"))

        settings.findViewById<CheckBox>(R.id.cb_switch).performClick()
        // A second, separate settings screen must show the switch checked, so the choice outlives
        // the first screen.
        val again = Robolectric.buildActivity(SettingMYVMActivity::class.java).setup().get()
        assertTrue(again.findViewById<CheckBox>(R.id.cb_switch).isChecked)
    }

    // A8: two confirmations, then after 3 s the prefs are wiped and the app exits.
    @Test
    fun deleteAccountWipesAndExits() {
        val settings = settings()
        // The default preferences file, named packageName + "_preferences"; its "kept" key shows
        // whether deletion wipes more than "app_config".
        val defaults = settings.getSharedPreferences(settings.packageName + "_preferences", Context.MODE_PRIVATE)
        defaults.edit().putString("kept", "x").commit()
        settings.findViewById<View>(R.id.cb_switch).performClick()

        // Deletion takes two MYDeleteDialog confirmations in a row, each read as the latest
        // dialog.
        settings.findViewById<View>(R.id.rl_delete).performClick()
        (ShadowDialog.getLatestDialog() as MYDeleteDialog).findViewById<View>(R.id.tv_sure).performClick()
        (ShadowDialog.getLatestDialog() as MYDeleteDialog).findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Two seconds in, the screen has not finished yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(settings.isFinishing)

        // One more second brings the total to three, when the wipe and the exit have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The default here is true, so false can only come from a stored false, not from a missing
        // key.
        assertFalse(appConfig.getBoolean("agreement_status", true))
        assertFalse(defaults.contains("kept"))
        assertTrue(settings.isFinishing)
        // ShadowProcess records the kill of this process rather than ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    // Version compare: a higher first number, or one more segment, is newer; older, or an unknown key, says latest.
    @Test
    fun versionCompareBranches() {
        val settings = settings()
        val local = settings.packageManager.getPackageInfo(settings.packageName, 0).versionName!!
        // Feeds the view model's update LiveData as if the server had answered, with a status and
        // a configValue JSON carrying versionId; idle() lets the observer run.
        fun answer(status: Int, versionId: String) {
            settings.mViewModel!!.mainUpdateLiveData.value = QTUpdateBean().apply {
                this.status = status
                configValue = """{"versionId":"$versionId","versionBody":"b","downloadUrl":"http://127.0.0.1/a.apk","mustUpdate":false}"""
            }
            idle()
        }
        // The first number is raised by one, so a local "1.2.3" becomes "2.2.3", which must bring
        // MYNewVersionDialog.
        answer(1, local.split(".").let { listOf((it[0].toInt() + 1).toString()) + it.drop(1) }.joinToString("."))
        assertTrue(ShadowDialog.getLatestDialog() is MYNewVersionDialog)
        // Resetting clears the latest dialog, so the next check sees only what the next answer
        // shows.
        ShadowDialog.reset()
        answer(1, "$local.1")
        assertTrue(ShadowDialog.getLatestDialog() is MYNewVersionDialog)
        ShadowDialog.reset()
        ShadowToast.reset()

        // The first number is lowered by one, as "1.2.3" to "0.2.3".
        val older = local.split(".").let { listOf((it[0].toInt() - 1).toString()) + it.drop(1) }.joinToString(".")
        // Status 0 gives the same answer as an older version even with versionId 99.0.0: the
        // latest-version toast and no dialog.
        for ((status, versionId) in listOf(1 to older, 0 to "99.0.0")) {
            answer(status, versionId)
            assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
            assertNull(ShadowDialog.getLatestDialog())
            ShadowToast.reset()
        }
    }

    // A9; and the progress dialog that a screen shows can be shown again after back closed it
    @Test
    fun manageSpaceOpens() {
        // The screen must still be open after setup.
        val activity = Robolectric.buildActivity(ManageSpaceMYActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        val progress = MYDiaFragment.newInstance()
        // The same MYDiaFragment instance is shown, closed by back on its dialog, then shown
        // again; the second show must bring its dialog back.
        progress.show(activity.supportFragmentManager, R.string.app_name, true)
        idle()
        // Back is sent to the dialog itself, not to the activity.
        progress.dialog!!.onBackPressed()
        idle()
        progress.show(activity.supportFragmentManager, R.string.app_name, true)
        idle()
        assertTrue(progress.dialog!!.isShowing)
    }
}
