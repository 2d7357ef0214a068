/*
 * Tests the photo-translation flow under Robolectric. It covers the camera screen reached from tab
 * 1 of the main screen, with its language dialog, shutter and album. It also covers the
 * translation screen, which sends the photo to a local HTTP platform. Camera and storage
 * permissions are granted before each test. Started activities are read from the shadow and built
 * with follow or Robolectric.buildActivity, and results are passed back through receiveResult. The
 * translation tests start their own platform: LocalServer gives normal answers and refusals, and a
 * bare HttpServer holds its reply back with latches to test leaving during the call.
 */
package com.jp.camera.honeyedface.translate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.follow
import com.jp.camera.honeyedface.idle
import com.jp.camera.honeyedface.jpeg
import com.jp.camera.honeyedface.mediaStore
import com.jp.camera.honeyedface.reset
import com.jp.camera.honeyedface.startMain
import com.jp.camera.honeyedface.tab1Entry
import com.jp.camera.honeyedface.tap
import com.jp.camera.honeyedface.text
import com.jp.camera.honeyedface.touch
import com.jp.camera.honeyedface.useTestClock
import com.jp.camera.honeyedface.waitFor
import com.jp.camera.honeyedface.ui.translate.MYPhotoAlbumActivity
import com.jp.camera.honeyedface.ui.translate.TranslateHostMYActivity
import com.jp.camera.honeyedface.ui.translate.TranslationMYActivity
import com.sun.net.httpserver.HttpServer
import common.utils.PrefsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/** Jobs X1 and X2: the photo-translation camera (opened from tab 1) and the translation screen. */
@RunWith(RobolectricTestRunner::class)
class TranslateTest {

    @Before
    fun setUp() {
        useTestClock()
        // Permissions are granted before any screen starts; one test takes the camera permission
        // away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = reset()

    /**
     * tab1Entry gives the intent the main screen starts for its translate entry, and follow builds
     * the camera screen from it.
     */
    private fun openCamera(): FragmentActivity =
        follow(tab1Entry(startMain(), R.id.home_camera_tv_translate), TranslateHostMYActivity::class.java)

    /** X1: pick 自动检测 → 日语, shoot; the translation screen gets the photo and the pair. */
    @Test
    fun shootSendsPhotoAndChosenPair() {
        val camera = openCamera()
        tap(camera.findViewById(R.id.ly_translation))
        // The dialog is found by its fragment tag, so tapping ly_translation must already have
        // shown it.
        val dialog = camera.supportFragmentManager.findFragmentByTag("TranslationDialogMY") as DialogFragment
        // Only the target list is changed; the source stays on 自动检测, as the extras checked below
        // show.
        dialog.requireView().findViewById<ListView>(R.id.lv_to).setItemChecked(2, true)
        dialog.requireView().findViewById<View>(R.id.tv_sure).performClick()
        idle()
        assertEquals("日语", text(camera, R.id.tv_to))

        tap(camera.findViewById(R.id.take_photo_button))
        // The start is not recorded within the tap itself, so the test waits for it; peek leaves
        // it queued for the next line.
        waitFor { shadowOf(camera).peekNextStartedActivityForResult() != null }
        val started = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(TranslationMYActivity::class.java.name, started.component!!.className)
        // The photos extra is a file path, and a non-empty file shows the capture wrote a picture.
        assertTrue(File(started.getStringExtra("photos")!!).length() > 0)
        // The language codes and their labels travel as four separate string extras.
        assertEquals(listOf("auto", "jp", "自动检测", "日语"), listOf("from", "to", "fromTxt", "toTxt").map { started.getStringExtra(it) })
    }

    /** X1: the camera refused at start, then allowed in the system settings: back on the screen, the shutter shoots. */
    @Test
    fun shootAfterCameraAllowedInSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        // Built with buildActivity rather than follow so the controller can drive the lifecycle
        // afterwards.
        val camera = Robolectric.buildActivity(TranslateHostMYActivity::class.java, tab1Entry(startMain(), R.id.home_camera_tv_translate)).setup()
        idle()
        // The screen is granted the camera only after starting without it. It is then taken
        // through pause, stop, restart and resume, as on a return from the settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        camera.pause().stop().restart().resume()
        idle()
        tap(camera.get().findViewById(R.id.take_photo_button))
        waitFor { shadowOf(camera.get()).peekNextStartedActivityForResult() != null }
        assertEquals(TranslationMYActivity::class.java.name, shadowOf(camera.get()).nextStartedActivityForResult.intent.component!!.className)
    }

    /** X1: one tap on the album opens it once; the newest picture, first in it, goes on to the translation screen. */
    @Test
    fun albumPickGoesToTranslation() {
        val store = mediaStore()
        // The older picture is added first, so the other one is the newer.
        store.files.add(jpeg("older.jpg", 40, 30))
        val newest = jpeg("newest.jpg", 40, 30).also { store.files.add(it) }
        val camera = openCamera()
        tap(camera.findViewById(R.id.album_button))
        val request = shadowOf(camera).nextStartedActivityForResult
        // nextStartedActivityForResult removes the request it returns, so null on a second read
        // means only one start was recorded.
        assertNull(shadowOf(camera).nextStartedActivityForResult)
        val album = follow(request.intent, MYPhotoAlbumActivity::class.java)
        touch(album.findViewById<GridView>(R.id.gv_photos).getChildAt(0))
        // Picking a picture finishes the album at once, so its result is ready to hand back.
        assertTrue(album.isFinishing)
        shadowOf(camera).receiveResult(request.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        idle()
        val started = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(TranslationMYActivity::class.java.name, started.component!!.className)
        assertEquals(newest.path, started.getStringExtra("photos"))
        // With no language chosen on the camera, the request carries en as the target.
        assertEquals("en", started.getStringExtra("to"))
    }

    /**
     * translate returns the screen itself; translation keeps the controller for tests that drive
     * the lifecycle.
     */
    private fun translate(token: String): TranslationMYActivity = translation(token).get()

    private fun translation(token: String): ActivityController<TranslationMYActivity> {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "page.jpg")
        // A 200×120 white picture, written as a JPEG to the cache, is the page sent to the
        // platform.
        val picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        photo.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The token is stored before the screen starts, so it is in place when the screen makes
        // its call.
        PrefsStore.put("access_token", token)
        val intent = Intent(app, TranslationMYActivity::class.java).putExtra("photos", photo.path)
            .putExtra("from", "auto").putExtra("to", "en").putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")
        // setup takes the screen through create, start and resume before returning.
        return Robolectric.buildActivity(TranslationMYActivity::class.java, intent).setup()
    }

    /** X2: the local platform answers with the translated picture; a tap shows the original, another the translation. */
    @Test
    fun translatedPictureShownAndTapSwitches() {
        val server = LocalServer.start(LocalServer.DEFAULT_PORT)
        try {
            // issueToken gives a token the local server accepts, unlike the made-up tokens in the
            // other tests.
            val screen = translate(LocalServer.issueToken())
            // tv_agin_shoot becoming visible is the sign that the answer has been handled.
            waitFor { screen.findViewById<View>(R.id.tv_agin_shoot).visibility == View.VISIBLE }
            assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, screen.findViewById<View>(R.id.scanner_view).visibility)
            val image = screen.findViewById<ImageView>(R.id.iv_translation_content)
            // The translated bitmap is kept so the second tap can be checked by identity, not by
            // content.
            val translated = (image.drawable as BitmapDrawable).bitmap
            assertEquals("点击图片切换原图", text(screen, R.id.tv_qh))
            tap(image)
            assertEquals("点击图片切换译图", text(screen, R.id.tv_qh))
            // The original picture appears some time after the tap, so the test waits for a
            // different bitmap in the view.
            waitFor { (image.drawable as? BitmapDrawable)?.bitmap.let { it != null && it !== translated } }
            tap(image)
            assertSame(translated, (image.drawable as BitmapDrawable).bitmap)
        } finally {
            server.stop(0)
        }
    }

    /** X2: leaving while the platform still works on the picture: its later answer leaves the closed screen alone. */
    @Test
    fun leavingWhileTranslatingLeavesTheScreenAlone() {
        // sent means the upload arrived, answer lets the handler reply, and answered means the
        // handler is done even if its write failed.
        val (sent, answer, answered) = List(3) { CountDownLatch(1) }
        // Bound to the same default port as LocalServer, so the screen's call reaches this
        // handler.
        val platform = HttpServer.create(InetSocketAddress("127.0.0.1", LocalServer.DEFAULT_PORT), 0)
        platform.createContext("/") { ex ->
            try {
                // The body is read in full before sent is counted down, so sent means the whole
                // upload arrived.
                ex.requestBody.readBytes()
                sent.countDown()
                answer.await()
                // A success-shaped answer with code 0, sent only after the screen is gone.
                val body = """{"code":0,"data":{"pasteImg":"AAAA"}}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            } finally {
                answered.countDown()
            }
        }
        platform.start()
        try {
            val screen = translation("token")
            waitFor { sent.count == 0L }
            // The screen is destroyed while the handler waits on answer, so the reply can only
            // come after destroy.
            screen.pause().stop().destroy()
            answer.countDown()
            answered.await()
            // answered only means the handler is done, and the screen may handle the reply later.
            // The test therefore runs the main looper 50 times, 10 ms apart, before checking.
            repeat(50) { Thread.sleep(10); idle() }
            // No retake button, no toast and no dialog show that the late answer changed nothing.
            assertEquals(View.GONE, screen.get().findViewById<View>(R.id.tv_agin_shoot).visibility)
            assertNull(ShadowToast.getTextOfLatestToast())
            assertNull(ShadowDialog.getLatestDialog())
        } finally {
            platform.stop(0)
        }
    }

    /** X2: a refused call (unknown token) ends in the tip, whose button closes the screen. */
    @Test
    fun refusedCallShowsTipAndCloses() {
        val server = LocalServer.start(LocalServer.DEFAULT_PORT)
        try {
            // A token the local server did not issue, so the call is refused.
            val screen = translate("not-issued")
            // The tip only appears after the refusal arrives, so the test waits until it is
            // showing.
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val tip = ShadowDialog.getLatestDialog()
            assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", tip.findViewById<TextView>(R.id.tv_msg).text.toString())
            tip.findViewById<View>(R.id.tv_confirm).performClick()
            // The confirm click finishes the screen at once, so no wait is needed.
            assertTrue(screen.isFinishing)
        } finally {
            server.stop(0)
        }
    }
}
