/*
 * Drives the AI effect, result and enhance screens under Robolectric with native graphics. Each
 * activity is built from the intent extras it reads ("type", "imageUri", "savePath", "firstImage")
 * and its views are pressed as a user would. Saves are checked three ways: through the shared
 * "templates" list in CacheStore, through the latest toast, and through view visibility after the
 * main looper's clock is moved forward, which lets work the screens posted with a delay run. Only
 * the effect test uses LocalServer, and it stops the server in finally. The refusing test swaps in
 * RefusingMediaStore so that every album insert fails.
 */
package com.jp.camera.honeyedface.camera

import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.common.library.base.utils.CacheStore
import com.jp.camera.honeyedface.FakeMediaStore
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.jpeg
import com.jp.camera.honeyedface.mediaStore
import com.jp.camera.honeyedface.waitFor
import com.jp.camera.honeyedface.ui.camera.ImgEnhanceMYActivity
import com.jp.camera.honeyedface.ui.camera.PictureHcMYActivity
import com.jp.camera.honeyedface.ui.camera.ResultCameraMYActivity
import common.utils.PrefsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** C4 the AI effect screen, C5 the result screen, C6 the enhance screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectResultTest {

    /**
     * Koin keeps one global context, so stopping it here means the next test begins without the
     * one this test left.
     */
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the effect screen with its "type" and "imageUri" extras and takes it through setup(),
     * which runs create, start and resume, before handing back the activity.
     */
    private fun pictureHc(type: Int, path: String) = Robolectric.buildActivity(PictureHcMYActivity::class.java,
        Intent(ctx, PictureHcMYActivity::class.java).putExtra("type", type).putExtra("imageUri", path)).setup().get()

    // C4: the service's picture is saved and opens the result screen of the type.
    @Test
    fun effectOpensTheScreenOfItsType() {
        // The server binds the fixed DEFAULT_PORT, so it is stopped in finally even when an
        // assertion fails; otherwise a later test could not bind the same port.
        val server = LocalServer.start(LocalServer.DEFAULT_PORT)
        try {
            // Stored before the first screen is built, so every screen in the loop already finds a
            // token from LocalServer under "access_token".
            PrefsStore.put("access_token", LocalServer.issueToken())
            // Type 1 must lead to ResultCameraMYActivity and type 5 to ImgEnhanceMYActivity; each
            // pass uses its own source file, source1.jpg or source5.jpg.
            for ((type, screen) in listOf(1 to ResultCameraMYActivity::class.java, 5 to ImgEnhanceMYActivity::class.java)) {
                val source = jpeg("source$type.jpg", 64, 48)
                val hc = pictureHc(type, source.path)
                // The unlock view is pressed only after the title bar has become visible.
                waitFor { hc.findViewById<View>(R.id.ly_title_top).visibility == View.VISIBLE }
                hc.findViewById<View>(R.id.ly_view_unlock_video).performClick()
                // nextStartedActivity takes the intent off this screen's queue of started
                // activities, so it is the start caused by this press.
                val next = shadowOf(hc).nextStartedActivity
                assertEquals(screen.name, next.component!!.className)
                // A file with nonzero length at "savePath" shows the service's picture was written
                // to disk before the next screen opened.
                assertTrue(File(next.getStringExtra("savePath")!!).length() > 0)
                // Only the enhance screen receives "firstImage", the untouched source, which it
                // offers as the before picture.
                if (type == 5) assertEquals(source.path, next.getStringExtra("firstImage"))
            }
        } finally {
            server.stop(0)
        }
    }

    // C5: saving puts the picture first in the "templates" history; leaving asks first.
    @Test
    fun saveGoesFirstInTemplatesAndLeavingAsks() {
        // Installs the album the save goes into; the refusing test registers RefusingMediaStore
        // under "media" in its place.
        mediaStore()
        // Seeding "old.jpg" makes the order check meaningful: the new picture must come before it,
        // neither replacing it nor following it.
        CacheStore.getInstance().putDataList("templates", mutableListOf("old.jpg"))
        val picture = jpeg("result.jpg", 64, 48).path
        val result = Robolectric.buildActivity(ResultCameraMYActivity::class.java,
            Intent(ctx, ResultCameraMYActivity::class.java).putExtra("savePath", picture)).setup().get()
        val button = result.findViewById<TextView>(R.id.tv_complte)
        button.performClick()
        // The history is already updated right after the click, before the looper is advanced.
        assertEquals(listOf(picture, "old.jpg"), CacheStore.getInstance().getDataList<String>("templates"))
        // Moves the main looper's clock two seconds ahead, so work the screen posted with a delay
        // runs before the label and toast are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("完成", button.text.toString())
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        // Closing does not finish the screen at once: a dialog asks, and only its confirm button
        // finishes it.
        result.findViewById<View>(R.id.iv_close).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        assertFalse(result.isFinishing)
        ask.findViewById<View>(R.id.tv_dialog_sure).performClick()
        assertTrue(result.isFinishing)
    }

    /**
     * Expected fills of the chosen view and the other view of the before/after switch, compared as
     * ARGB ints.
     */
    private val selected = Color.parseColor("#FFFF6F8F")
    private val plain = Color.parseColor("#FFDDDDDD")

    /**
     * Reads the solid colour of the view's GradientDrawable background; the cast and !! make the
     * test fail if the background is another drawable or has no solid colour.
     */
    private fun fill(view: View) = (view.background as GradientDrawable).color!!.defaultColor

    // C6: before / after switch, then save.
    @Test
    fun enhanceSwitchesBeforeAndAfterThenSaves() {
        mediaStore()
        val before = jpeg("before.jpg", 64, 48).path
        val after = jpeg("after.jpg", 64, 48).path
        val screen = Robolectric.buildActivity(ImgEnhanceMYActivity::class.java,
            Intent(ctx, ImgEnhanceMYActivity::class.java).putExtra("savePath", after).putExtra("firstImage", before))
            .setup().get()
        // fl_now is the before view and fl_txzq the enhanced one; screen.type follows them as 0
        // and 1.
        val now = screen.findViewById<View>(R.id.fl_now)
        val enhanced = screen.findViewById<View>(R.id.fl_txzq)
        // Each click must swap both fills, so both views are checked after every click.
        now.performClick()
        assertEquals(0, screen.type)
        assertEquals(selected, fill(now))
        assertEquals(plain, fill(enhanced))
        enhanced.performClick()
        assertEquals(1, screen.type)
        assertEquals(selected, fill(enhanced))
        assertEquals(plain, fill(now))

        screen.findViewById<View>(R.id.tv_save).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After a good save the save bar is gone and the done view takes its place.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_save).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_complte_image_enhance_activity).visibility)
        // The "savePath" picture, not "firstImage", is the one put first in "templates".
        assertEquals(after, CacheStore.getInstance().getDataList<String>("templates")[0])
        // The last insert the content resolver recorded must carry the JPEG MIME type in its
        // values.
        val row = shadowOf(ctx.contentResolver).insertStatements.last().contentValues
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE))
    }

    // C5, C6: a save the album refuses is not reported saved nor kept; an enhance screen without its picture says so.
    @Test
    fun refusedOrMissingPictureIsNotReportedSaved() {
        // Every album insert now gives null, so each save in this test fails.
        Robolectric.setupContentProvider(RefusingMediaStore::class.java, "media")
        CacheStore.getInstance().putDataList("templates", mutableListOf("old.jpg"))
        val picture = jpeg("refused.jpg", 64, 48).path
        val result = Robolectric.buildActivity(ResultCameraMYActivity::class.java,
            Intent(ctx, ResultCameraMYActivity::class.java).putExtra("savePath", picture)).setup().get()
        result.findViewById<View>(R.id.tv_complte).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The button keeps its unsaved label, unlike the label the successful save leaves.
        assertEquals("保存", result.findViewById<TextView>(R.id.tv_complte).text.toString())
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())

        // Two enhance screens: one with only "savePath", whose save the album refuses, and one
        // with no extras at all, which reports that it has no picture.
        for ((extras, toast) in listOf(Intent().putExtra("savePath", picture) to "保存失败", Intent() to "合成失败，请重试")) {
            val screen = Robolectric.buildActivity(ImgEnhanceMYActivity::class.java,
                Intent(ctx, ImgEnhanceMYActivity::class.java).putExtras(extras)).setup().get()
            // The screen without a picture has its before view chosen first, so its save is tried
            // from that view.
            if (!extras.hasExtra("savePath")) screen.findViewById<View>(R.id.fl_now).performClick()
            screen.findViewById<View>(R.id.tv_save).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            // In both cases the save bar stays visible, unlike after a good save.
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rl_save).visibility)
        }
        // None of the three failed saves touched the history, which still holds only the seeded
        // entry.
        assertEquals(listOf("old.jpg"), CacheStore.getInstance().getDataList<String>("templates"))
    }
}

/** An album that takes no new entry, as a full storage does. */
class RefusingMediaStore : FakeMediaStore() {
    /**
     * Every insert gives null whatever the uri or values; all other provider calls stay
     * FakeMediaStore's.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
}
