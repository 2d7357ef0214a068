package com.jp.camera.honeyedface.server

import android.content.Intent
import android.os.Looper
import com.jp.camera.honeyedface.api.MYRetrofitClient
import com.jp.camera.honeyedface.app.MYMyApplication
import com.jp.camera.honeyedface.ui.MainActivity
import com.jp.camera.honeyedface.ui.camera.PictureHcMYActivity
import com.sun.net.httpserver.HttpServer
import common.utils.PrefsStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

/** C9 (the AI token fetched at start and stored as access_token) and the platform refusing an unknown token. */
@RunWith(RobolectricTestRunner::class)
class AccessTokenTest {

    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = LocalServer.start(18765)
    }

    @After
    fun stopServer() {
        server.stop(0)
        stopKoin() // MYMyApplication starts Koin again in the next test
    }

    /** Runs the main looper until [done] holds (at most about 20 s of real time). */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun jpeg(): ByteArray {
        val image = BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 24) for (x in 0 until 32) image.setRGB(x, y, (x * 8 shl 16) or (y * 10 shl 8) or 90)
        val file = File.createTempFile("pic", ".jpg")
        ImageIO.write(image, "jpg", file)
        return file.readBytes()
    }

    @Test
    fun tokenFetchedAtStartIsStoredAndAcceptedByThePlatform() {
        assertTrue(PrefsStore.getString("access_token").isNullOrEmpty())

        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { !PrefsStore.getString("access_token").isNullOrEmpty() }

        // The stored token opens the effect endpoints: a picture comes back.
        val map: MutableMap<String, Any> = mutableMapOf(
            "image" to Base64.getEncoder().encodeToString(jpeg()),
            "access_token" to PrefsStore.getString("access_token")
        )
        val answer = runBlocking { MYRetrofitClient(3).service.getColourize(map) }
        assertNotNull(ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(answer.image))))
    }

    @Test
    fun effectWithUnknownTokenIsRefusedAndTheScreenCloses() {
        PrefsStore.put("access_token", "not-issued-here")
        val picture = File(MYMyApplication.CONTEXT.cacheDir, "shot.jpg").apply { writeBytes(jpeg()) }

        val activity = Robolectric.buildActivity(
            PictureHcMYActivity::class.java,
            Intent().putExtra("type", 1).putExtra("imageUri", picture.absolutePath)
        ).setup().get()
        waitFor { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertNull(activity.savePath)
        // The service-error toast, not the network one.
        assertEquals(
            "\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247",
            ShadowToast.getTextOfLatestToast()
        )
    }
}
