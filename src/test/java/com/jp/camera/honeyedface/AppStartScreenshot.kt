/*
 * Renders the app's first screen to a PNG: it starts a local server when the port is free, builds
 * and idles the launcher activity, draws the window and any dialog into one bitmap, then stops the
 * server and Koin.
 */
package com.jp.camera.honeyedface

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.jp.camera.honeyedface.ui.splash.SplashActivity
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Not a test: the README's start command. Boots MYMyApplication and the launcher activity under Robolectric with the
 * local server from stubs/ running, and writes the first screen to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartScreenshot {
    @Test
    fun start() {
        // a server already running on the port (e.g. started alone) serves as well
        val server = try { LocalServer.start(LocalServer.DEFAULT_PORT) } catch (e: java.net.BindException) { null }
        try {
            val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Runs the tasks the splash posted, so the first screen has settled before it is
            // drawn.
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            // createBitmap throws for a zero size, so a window that was never laid out still
            // yields a 1×1 image.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            // a dialog (the privacy agreement on first start) is a window of its own: draw it on top, centred
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
                canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
                // Example: a 1080-wide window and an 880-wide dialog give an x offset of 100.
                d.draw(canvas)
            }
            // The relative path resolves against the working directory; mkdirs creates
            // target/screens when it is absent.
            val out = File("target/screens/start.png").apply { parentFile.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("first screen written to ${out.absolutePath}")
        } finally {
            // server is null when the port was already taken, so only a server started here is
            // stopped.
            server?.stop(0)
            // Stopping Koin lets the next application start in the same JVM start it again.
            stopKoin()
        }
    }
}
