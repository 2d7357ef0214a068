/*
 * Drives the long-picture merge and the photo editor under Robolectric with native graphics,
 * starting from the home tiles and the result screen and ending with the saved file. Saved
 * pictures are checked by size and by a few pixels. Those pixels are read either from the album
 * the test installed or from the file named by the last media-scanner broadcast. The choose
 * screen's request to the picker is answered with a ClipData result in place of a real picker.
 * FullMediaStore replaces the album where writing must fail, and colours are compared per channel
 * with a tolerance through near.
 */
package com.jp.camera.honeyedface.camera

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.jp.camera.honeyedface.FakeMediaStore
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.idle
import com.jp.camera.honeyedface.jpeg
import com.jp.camera.honeyedface.mediaStore
import com.jp.camera.honeyedface.startMain
import com.jp.camera.honeyedface.touch
import com.jp.camera.honeyedface.waitFor
import com.jp.camera.honeyedface.ui.camera.ChoosePictureMYActivity
import com.jp.camera.honeyedface.ui.camera.PuzzleMYActivity
import com.jp.camera.honeyedface.ui.camera.ResultCameraMYActivity
import com.jp.camera.honeyedface.ui.edit.PhotoEditLYBaseActivity
import com.jp.camera.honeyedface.ui.home.HomeFragmentMY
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
import java.io.FileNotFoundException
import kotlin.math.abs

/** C7 the long picture, C8 the photo editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PuzzleEditTest {

    /**
     * Stopping Koin ends this test's global context, so the next test starts without it.
     */
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * True when red, green and blue each differ by less than 40, with alpha ignored; for example,
     * pure red against (230, 20, 10) differs by 25, 20 and 10 and passes, while against (200, 60,
     * 0) the green gap of 60 fails.
     */
    private fun near(a: Int, b: Int) =
        listOf(Color::red, Color::green, Color::blue).all { abs(it(a) - it(b)) < 40 }

    // C7: two pictures of 40x30 picked from the "Lengths" tile become one picture of 40x60 in the album.
    @Test
    fun twoPicturesBecomeOneTwiceAsTall() {
        // The album this test saves into; its pictures() gives the stored bitmaps checked at the
        // end.
        val store = mediaStore()
        val main = startMain()
        // Tab two holds HomeFragmentMY, whose "Lengths" tile starts the choose screen.
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        // The fragment is picked by type, because the manager can hold fragments of other tabs
        // too.
        main.supportFragmentManager.fragments.first { it is HomeFragmentMY }.requireView()
            .findViewById<View>(R.id.home_camera_image_Lengths).performClick()
        val choose = Robolectric.buildActivity(ChoosePictureMYActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        // The choose screen asks for a result; that request is answered below.
        val pick = shadowOf(choose).nextStartedActivityForResult
        // The clip's first item is the red top picture and the added item the blue bottom one, so
        // their order decides which colour must end up on top.
        val clip = ClipData.newRawUri("", Uri.fromFile(jpeg("top.jpg", 40, 30, Color.RED)))
        clip.addItem(ClipData.Item(Uri.fromFile(jpeg("bottom.jpg", 40, 30, Color.BLUE))))
        // The result intent carries the picks only as clipData, with no data uri.
        shadowOf(choose).receiveResult(pick.intent, Activity.RESULT_OK, Intent().also { it.clipData = clip })
        val puzzleIntent = shadowOf(choose).nextStartedActivity
        // The choose screen passes both picks on under "imageUriList".
        assertEquals(2, puzzleIntent.getStringArrayListExtra("imageUriList")!!.size)

        val puzzle = Robolectric.buildActivity(PuzzleMYActivity::class.java, puzzleIntent).setup().get()
        puzzle.findViewById<View>(R.id.puzzle_save).performClick()
        // Saving asks first, and the save runs only after the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_sure).performClick()
        waitFor { puzzle.isFinishing }
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        // single() makes the test fail unless exactly one picture reached the album.
        val merged = store.pictures().single()
        assertEquals(40, merged.width)
        // The two 40x30 pictures are stacked: the width stays 40 and the heights add, 30 + 30 =
        // 60.
        assertEquals(60, merged.height)
        // Pixel row 10 lies in the top picture's rows 0 to 29, and row 50 in the bottom picture's
        // rows 30 to 59.
        assertTrue(near(Color.RED, merged.getPixel(20, 10)))
        assertTrue(near(Color.BLUE, merged.getPixel(20, 50)))
    }

    // C7: when the album can't write the picture, the user is not told it was saved and stays on the screen.
    @Test
    fun unwrittenPictureIsNotReportedSaved() {
        // Album entries are created, but opening their files throws, so the merge has nowhere to
        // write.
        Robolectric.setupContentProvider(FullMediaStore::class.java, "media")
        val paths = arrayListOf(jpeg("one.jpg", 40, 30).path)
        val puzzle = Robolectric.buildActivity(PuzzleMYActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PuzzleMYActivity::class.java).putStringArrayListExtra("imageUriList", paths))
            .setup().get()
        puzzle.findViewById<View>(R.id.puzzle_save).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_sure).performClick()
        // Waits for any toast, then checks it is the message the puzzle screen gives when the
        // write fails.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片过大，请重新选择图片", ShadowToast.getTextOfLatestToast())
        // The screen stays open, unlike the successful save, which finishes it.
        assertFalse(puzzle.isFinishing)
    }

    // C8: text, sticker (at most 10) and brush, each entered from the result screen, save a picture.
    @Test
    fun eachEditModeSavesAPicture() {
        // A flat mid-grey source, so the sticker and brush colours checked later stand apart from
        // it.
        val gray = Color.rgb(128, 128, 128)
        val picture = jpeg("edit.jpg", 120, 90, gray).path
        val ctx = RuntimeEnvironment.getApplication()
        val result = Robolectric.buildActivity(ResultCameraMYActivity::class.java,
            Intent(ctx, ResultCameraMYActivity::class.java).putExtra("savePath", picture)).setup().get()
        // Entry views for modes 1, 2 and 3 in that order; mode - 1 indexes this list.
        val entries = listOf(R.id.tv_edit_text, R.id.tv_edit_sticker, R.id.tv_edit_brush)

        for (mode in 1..3) {
            touch(result.findViewById(entries[mode - 1]))
            // Each mode gets a new editor, built from the intent the result screen just started.
            val edit = Robolectric.buildActivity(PhotoEditLYBaseActivity::class.java,
                shadowOf(result).nextStartedActivity).setup().get()
            idle()
            when (mode) {
                1 -> {
                    edit.findViewById<EditText>(R.id.et_text_content).setText("你好")
                    edit.findViewById<View>(R.id.iv_sure).performClick()
                }
                2 -> {
                    val first = edit.findViewById<RecyclerView>(R.id.recycler_view2).findViewHolderForAdapterPosition(0)!!.itemView
                    // Eleven clicks on the first sticker: the eleventh goes past the limit of ten
                    // and brings the limit toast.
                    repeat(11) { first.performClick() }
                    assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())
                }
                3 -> {
                    val canvas = edit.findViewById<View>(R.id.draw_paint_view)
                    // A stroke from (10, 10) to 10 pixels in from the opposite corner, so its
                    // diagonal passes the view's centre; the move is stamped 50 ms after the down.
                    canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
                    canvas.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE,
                        canvas.width - 10f, canvas.height - 10f, 0))
                }
            }
            edit.findViewById<View>(R.id.tv_save).performClick()
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
            assertTrue(edit.isFinishing)
            // The saved file is found through the last media-scanner broadcast, whose data uri
            // carries the file path.
            val scan = shadowOf(ctx).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
            val saved = BitmapFactory.decodeFile(scan.data!!.path)
            // The saved picture keeps the source's 120x90 whatever the size of the view it was
            // edited in.
            assertEquals(120, saved.width)
            assertEquals(90, saved.height)
            when (mode) {
                // The centre pixel (60, 45) must be near the sticker's colour, so the sticker
                // covers the middle of the picture.
                2 -> assertTrue(near(Color.rgb(255, 156, 141), saved.getPixel(60, 45)))
                // The brush diagonal crosses the centre, where the red channel must rise above 200
                // from the grey's 128.
                3 -> assertTrue(Color.red(saved.getPixel(60, 45)) > 200)
            }
        }
    }
}

/** An album that adds entries but can't write their files, as a full storage does. */
class FullMediaStore : FakeMediaStore() {
    /**
     * Every file open throws FileNotFoundException whatever the uri or mode, while inserts still
     * come from FakeMediaStore.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw FileNotFoundException("no space left")
}
