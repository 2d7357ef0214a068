/*
 * Drives the camera tab and the effect screens under Robolectric, with permissions granted through
 * the shadow application and a media store set up by mediaStore. The burst test shoots two
 * pictures from the tab and waits until the saved toast and the preview are back; the effect-tile
 * test uses the test clock to show a free try, a locked effect and a direct open once the effect
 * is unlocked; the last test builds the effect camera screen with its type and isTake extras and
 * follows both the shot and the gallery path to PictureHcMYActivity. reset runs after every test.
 */
package com.jp.camera.honeyedface.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.clock
import com.jp.camera.honeyedface.idle
import com.jp.camera.honeyedface.jpeg
import com.jp.camera.honeyedface.mediaStore
import com.jp.camera.honeyedface.reset
import com.jp.camera.honeyedface.startMain
import com.jp.camera.honeyedface.useTestClock
import com.jp.camera.honeyedface.waitFor
import com.jp.camera.honeyedface.app.MYMyApplication
import com.jp.camera.honeyedface.ui.camera.HomeCameraMYFragment
import com.jp.camera.honeyedface.ui.camera.PictureHcMYActivity
import com.jp.camera.honeyedface.ui.camera.SelectPictureMYVMActivity
import com.jp.camera.honeyedface.ui.camera.TakeCamMYActivity
import com.jp.camera.honeyedface.ui.home.HomeFragmentMY
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** C1 camera tab burst, C2 effect tiles, C3 the effect camera screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTabTest {

    @After
    fun tearDown() = reset()

    /**
     * Grants the named runtime permissions to the application as a whole.
     */
    private fun grant(vararg names: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)

    // C1: two shots a second apart, each shown, both saved to the album, then back to the preview.
    @Test
    fun burstOfTwoShotsSavesTwoPictures() {
        grant(Manifest.permission.CAMERA)
        val store = mediaStore()
        val main = startMain()
        val tab = main.supportFragmentManager.fragments.first { it is HomeCameraMYFragment } as HomeCameraMYFragment
        val root = tab.requireView()
        // One click on the count button sets the burst to two shots.
        root.findViewById<View>(R.id.home_camera_tv_times).performClick()
        assertEquals(2, tab.photographTimes)
        root.findViewById<View>(R.id.home_camera_iv_take).performClick()
        val preview = root.findViewById<View>(R.id.home_camera_previewView)
        // waitFor keeps checking until the saved toast is the latest one and the preview is
        // visible again.
        waitFor { ShadowToast.getTextOfLatestToast() == "已保存到相册" && preview.visibility == View.VISIBLE }
        assertEquals(2, store.pictures().size)
        // After saving, the continuous cache folder holds no files; listFiles()!! fails the test
        // if the folder does not exist.
        assertTrue(File(MYMyApplication.CONTEXT.cacheDir, "continuous").listFiles()!!.isEmpty())
    }

    // C2: the one free try opens the camera; another effect is then locked; the tried one is unlocked today.
    @Test
    fun freeTryThenLockedAndUnlockedTodayGoesStraightOn() {
        // The test clock lets the later advanceTimeBy move time without waiting.
        useTestClock()
        grant(Manifest.permission.CAMERA)
        val main = startMain()
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragmentMY }.requireView()

        home.findViewById<View>(R.id.home_camera_image_rxmh).performClick()
        val offer = ShadowDialog.getLatestDialog()
        // The first effect offers a free try, shown by a visible try button.
        assertEquals(View.VISIBLE, offer.findViewById<View>(R.id.tv_dialog_try).visibility)
        offer.findViewById<View>(R.id.tv_dialog_try).performClick()
        idle()
        val camera = shadowOf(main).nextStartedActivity
        assertEquals(TakeCamMYActivity::class.java.name, camera.component!!.className)

        home.findViewById<View>(R.id.home_camera_image_fgzh).performClick()
        val locked = ShadowDialog.getLatestDialog()
        // A second effect offers no try, and dismissing its dialog starts nothing.
        assertEquals(View.GONE, locked.findViewById<View>(R.id.tv_dialog_try).visibility)
        locked.dismiss()
        assertNull(shadowOf(main).nextStartedActivity)

        // Three seconds later the tried effect opens the camera without any new dialog: the
        // shown-dialog count is unchanged.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        val dialogs = ShadowDialog.getShownDialogs().size
        home.findViewById<View>(R.id.home_camera_image_rxmh).performClick()
        idle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertEquals(TakeCamMYActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    // C3: one tap takes one picture, "use" opens PictureHc with it; the gallery leads to the same screen.
    @Test
    fun shootAndUseReachPictureHcAndSoDoesTheGallery() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mediaStore()
        val ctx = RuntimeEnvironment.getApplication()
        val take = Robolectric.buildActivity(TakeCamMYActivity::class.java,
            Intent(ctx, TakeCamMYActivity::class.java).putExtra("type", 3).putExtra("isTake", true)).setup().get()
        idle()
        // Counts files in the screen's output folder, 0 if it does not exist yet.
        val shots = { File(take.outputDirectory).listFiles()?.size ?: 0 }
        val before = shots()
        take.findViewById<View>(R.id.iv_take_picture).performClick()
        waitFor { take.findViewById<View>(R.id.ll_take).visibility == View.VISIBLE }
        // A short real-time sleep and an idle come before counting, and exactly one new file must
        // be there.
        Thread.sleep(300)
        idle()
        assertEquals(before + 1, shots())
        take.findViewById<View>(R.id.tv_take_camera_use).performClick()
        val hc = shadowOf(take).nextStartedActivity
        assertEquals(PictureHcMYActivity::class.java.name, hc.component!!.className)
        // The imageUri extra is a file path whose file is not empty.
        assertTrue(File(hc.getStringExtra("imageUri")!!).length() > 0)
        // Exactly one insert into the content resolver, with a PNG MIME type.
        val row = shadowOf(ctx.contentResolver).insertStatements.single().contentValues
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertTrue(take.isFinishing)

        val take2 = Robolectric.buildActivity(TakeCamMYActivity::class.java,
            Intent(ctx, TakeCamMYActivity::class.java).putExtra("type", 6).putExtra("isTake", true)).setup().get()
        idle()
        // The gallery button opens the select screen, which starts a pick for a result.
        take2.findViewById<View>(R.id.iv_gallery).performClick()
        val selectIntent = shadowOf(take2).nextStartedActivity
        val select = Robolectric.buildActivity(SelectPictureMYVMActivity::class.java, selectIntent).setup().get()
        val pick = shadowOf(select).nextStartedActivityForResult
        // The pick is answered with RESULT_OK and a file URI of a generated JPEG; the select
        // screen then opens PictureHcMYActivity and the camera screen is finishing.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(jpeg("gallery.jpg", 40, 30))))
        idle()
        val hc2 = shadowOf(select).nextStartedActivity
        assertEquals(PictureHcMYActivity::class.java.name, hc2.component!!.className)
        assertTrue(take2.isFinishing)
    }
}
