/*
 * Runs the update check and the feedback form against LocalServer, which each test starts on
 * DEFAULT_PORT beforehand and stops afterwards. Tests set the server's answer with
 * LocalServer.setConfig and read back what it received with LocalServer.feedback(). Replies come
 * over the network, so results are awaited with waitFor.
 */
package com.jp.camera.honeyedface.core

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.follow
import com.jp.camera.honeyedface.startMain
import com.jp.camera.honeyedface.tab1Entry
import com.jp.camera.honeyedface.waitFor
import com.jp.camera.honeyedface.dialogutils.MYNewVersionDialog
import com.jp.camera.honeyedface.ui.mine.FeedbackMYVMActivity
import com.jp.camera.honeyedface.ui.mine.SettingMYVMActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs A6 (update check) and A7 (feedback) against the local server on the app's server setting. */
@RunWith(RobolectricTestRunner::class)
class CoreServerTest {

    /**
     * Set anew before each test and stopped after it, so no server outlives its test.
     */
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = LocalServer.start(LocalServer.DEFAULT_PORT)
    }

    @After
    fun tearDown() {
        // stop(0) closes the server without waiting, freeing the fixed port for the next test.
        server.stop(0)
        stopKoin()
    }

    private fun settings(): SettingMYVMActivity = follow(tab1Entry(startMain(), R.id.home_camera_tv_setting), SettingMYVMActivity::class.java)

    /**
     * Sets the server's "version_message_info" entry to the given versionId, with mustUpdate
     * false.
     */
    private fun config(versionId: String) = LocalServer.setConfig(
        "version_message_info",
        """{"versionId":"$versionId","versionBody":"fixes","downloadUrl":"http://127.0.0.1:18765/a.apk","mustUpdate":false}"""
    )

    // A6: a newer version on the server opens the dialog; the same version says "latest".
    @Test
    fun updateCheckNewerAndSame() {
        val settings = settings()
        val local = settings.packageManager.getPackageInfo(settings.packageName, 0).versionName!!

        // The first number is raised by one, as "1.2.3" to "2.2.3", so the server offers a newer
        // version.
        config(local.split(".").let { listOf((it[0].toInt() + 1).toString()) + it.drop(1) }.joinToString("."))
        settings.findViewById<View>(R.id.rl_update).performClick()
        waitFor { ShadowDialog.getLatestDialog() is MYNewVersionDialog }
        ShadowDialog.reset()

        config(local)
        // A fresh settings screen checks again after the server's entry was set to the local
        // version.
        val again = Robolectric.buildActivity(SettingMYVMActivity::class.java).setup().get()
        again.findViewById<View>(R.id.rl_update).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        // Only a toast appears, with no update dialog since the reset.
        assertNull(ShadowDialog.getLatestDialog())
    }

    // A7: empty text is refused; a text reaches the server, which keeps it.
    @Test
    fun feedbackReachesServer() {
        val settings = settings()
        settings.findViewById<View>(R.id.rl_fb).performClick()
        val feedback = Robolectric.buildActivity(FeedbackMYVMActivity::class.java, shadowOf(settings).nextStartedActivity)
            .setup().get()

        // With the box empty, a toast refuses the submit.
        feedback.findViewById<TextView>(R.id.tv_submit).performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())

        feedback.findViewById<EditText>(R.id.et_content).setText("拍照后保存太慢")
        feedback.findViewById<TextView>(R.id.tv_submit).performClick()
        // The server is read only after the feedback screen has finished.
        waitFor { feedback.isFinishing }
        // single() also shows that the empty submit earlier left nothing on the server.
        assertEquals("拍照后保存太慢", LocalServer.feedback().single()["content"])
    }
}
