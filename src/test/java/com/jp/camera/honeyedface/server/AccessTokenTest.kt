/*
 * Checks, under Robolectric, two paths that depend on the stored access_token in PrefsStore.
 * First, starting the main screen fills access_token. Second, the picture effect screen, given a
 * token the server never issued, finishes with no save path and an error toast. A local HTTP
 * server is started on the default port before each test and stopped after it. stopKoin also runs
 * after each test.
 */
package com.jp.camera.honeyedface.server

import android.content.Intent
import com.jp.camera.honeyedface.jpeg
import com.jp.camera.honeyedface.ui.MainActivity
import com.jp.camera.honeyedface.ui.camera.PictureHcMYActivity
import com.jp.camera.honeyedface.waitFor
import com.sun.net.httpserver.HttpServer
import common.utils.PrefsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** C9 (the AI token fetched at start and stored as access_token) and the platform refusing an unknown token. */
@RunWith(RobolectricTestRunner::class)
class AccessTokenTest {

    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = LocalServer.start(LocalServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        server.stop(0)
        stopKoin() // MYMyApplication starts Koin again in the next test
    }

    @Test
    fun tokenFetchedAtStartIsStored() {
        // The stored token must start empty, or the wait below could pass without any fetch having
        // happened.
        assertTrue(PrefsStore.getString("access_token").isNullOrEmpty())

        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { !PrefsStore.getString("access_token").isNullOrEmpty() }
    }

    @Test
    fun effectWithUnknownTokenIsRefusedAndTheScreenCloses() {
        // A token the local server did not issue, so its refusal is what drives the rest of this
        // test.
        PrefsStore.put("access_token", "not-issued-here")
        val picture = jpeg("shot.jpg", 32, 24)

        val activity = Robolectric.buildActivity(
            PictureHcMYActivity::class.java,
            Intent().putExtra("type", 1).putExtra("imageUri", picture.absolutePath)
        ).setup().get()
        // Nothing here closes the screen, so it must finish on its own once the refused call
        // returns.
        waitFor { activity.isFinishing }

        assertNull(activity.savePath)
        // The service-error toast, not the network one.
        assertEquals(
            "\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247",
            ShadowToast.getTextOfLatestToast()
        )
    }
}
