/*
 * Drives the app under Robolectric: the app is started past the agreement, intents that screens
 * start are followed, views are tapped through the real touch path, windows are laid out at phone
 * size and pictures go to an in-memory media store. Background work is awaited by polling while
 * the main looper's clock moves, and RxBinding throttles are passed by moving a test scheduler by
 * hand.
 */
package com.jp.camera.honeyedface

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jp.camera.honeyedface.app.MYMyApplication
import com.jp.camera.honeyedface.ui.MainActivity
import com.jp.camera.honeyedface.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Shared steps of the tests: the app's start, taps as a user makes them, waiting for other threads. */

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper, 20 ms of its clock at a time, until [done] holds (about 30 s at most). */
fun waitFor(done: () -> Boolean) {
    // The check comes before each wait, so a condition already met returns at once; the real 10 ms
    // sleep gives background threads time to finish.
    repeat(1000) {
        if (done()) return
        Thread.sleep(10)
        // moves the looper clock too, so layout passes (and Glide's wait for a view's size) can run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    // After 1000 rounds the test fails here instead of hanging.
    throw AssertionError("condition not reached")
}

/** RxBinding clicks are throttled to one per 2 s on the computation clock; this clock is moved by hand. */
val clock = TestScheduler()

/**
 * throttleFirst without a scheduler uses Schedulers.computation(), which this hook replaces with
 * clock.
 */
fun useTestClock() = RxJavaHooks.setOnComputationScheduler { clock }

/** Undoes [useTestClock] and stops Koin, which MYMyApplication starts again in the next test. */
fun reset() {
    RxJavaHooks.reset()
    stopKoin()
}

/** Clicks a throttled view after its throttle window has passed. */
fun tap(view: View) {
    // Three seconds is past the 2 s throttle, so this click is never dropped as a repeat: taps in
    // a row put the clock at 3, 6 and 9 s.
    clock.advanceTimeBy(3, TimeUnit.SECONDS)
    // performClick skips hit testing and the layout pass, unlike touch.
    view.performClick()
    idle()
}

/**
 * A finger's tap at the middle of [view] (or at [yFraction] of its height) on its window, after a layout pass: it
 * reaches only a view that is shown, laid out with a size and inside its window, and only through the window's own
 * touch handling; a button's label must fit in it to be read. Half a second of frames is drawn after it, so
 * scrolls and animations that run on drawing end.
 */
fun touch(view: View, yFraction: Float = 0.5f) {
    clock.advanceTimeBy(3, TimeUnit.SECONDS)
    // Lets pending layout passes run, so the position and size read below are current.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val root = view.rootView
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    // Example: a 300×80 view at (100, 200) in its window is hit at (250, 240); a yFraction of 0.25
    // gives a y of 220.
    val y = at[1] + view.height * yFraction
    assertTrue("not on the screen: $view", view.isShown && view.width > 0 && view.height > 0)
    assertTrue("outside its window: $view", at[0] >= 0 && at[1] >= 0 && x < root.width && y < root.height)
    if (view is TextView && view !is EditText) {
        val label = view.paint.measureText(view.text.toString())
        // The label's one-line width must fit the inner width, with 1 px of slack for rounding; an
        // EditText is left out because its text is typed input.
        assertTrue("label cut: ${view.text}", label <= view.width - view.totalPaddingLeft - view.totalPaddingRight + 1)
    }
    // The events go to the root, so the window's own hit testing picks the target view.
    root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    // Up comes 40 ms after down, well under the long-press timeout, so it counts as a tap.
    root.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, y, 0))
    val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
    // Thirty frames of 16 ms make about 480 ms; drawing each one into an offscreen bitmap drives
    // animations that advance on draw.
    repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        root.draw(frame)
    }
}

/** The app's start: agreement given, splash, then MainActivity on tab 1. */
fun startMain(): MainActivity {
    // commit writes synchronously, so the splash built next already sees the agreement as given.
    MYMyApplication.CONTEXT.getSharedPreferences("app_config", Context.MODE_PRIVATE)
        .edit().putBoolean("agreement_status", true).commit()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    shadowOf(splash).nextStartedActivityForResult // started activities are listed twice; drop this one too
    // follow fails unless the screen the splash started is MainActivity.
    return follow(shadowOf(splash).nextStartedActivity, MainActivity::class.java)
}

/** Starts the activity of an intent another screen started, as the system would. */
fun <T : Activity> follow(intent: Intent, cls: Class<T>): T {
    // component!! requires an explicit intent; an implicit one throws here.
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
}

/** The intent of the screen that a tap on [id] of tab 1 starts. */
fun tab1Entry(main: Activity, id: Int): Intent {
    // Clicks directly, with no throttle clock step and no layout pass.
    main.findViewById<View>(id).performClick()
    shadowOf(main).nextStartedActivityForResult // started activities are listed twice; drop this one too
    return shadowOf(main).nextStartedActivity
}

/** Destroys the view of [fragment] and makes it again, the fragment kept, as a return from the back stack does. */
fun remakeView(fragment: Fragment) {
    // Detach destroys the fragment's view but keeps the instance; commitNow applies the change
    // before the next line runs.
    fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
    // Attach runs onCreateView again, so view-bound properties now point at the fresh views.
    fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
}

fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

fun layout(activity: Activity) {
    val root = activity.window.decorView
    // Exact 1080×1920 specs give every view a size without a real display.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
}

/** A JPEG of one colour in the cache, as a picked or shot picture. */
fun jpeg(name: String, width: Int, height: Int, color: Int = Color.rgb(200, 120, 40)): File {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    val file = File(MYMyApplication.CONTEXT.cacheDir, name)
    // Writes at quality 95 into the cache dir, replacing any file of the same name.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    return file
}

/** The system media store in the tests: each insert gets a file of its own; a query lists the files, newest first. */
open class FakeMediaStore : ContentProvider() {
    /**
     * A file's index is its id minus one; the first insert gets id 1.
     */
    val files = ArrayList<File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // createTempFile makes an empty file, which stays empty until someone writes to it.
        files.add(File.createTempFile("media", ".img"))
        return ContentUris.withAppendedId(uri, files.size.toLong())
    }

    /**
     * parseId maps the uri back, so a third insert (id 3) opens files[2].
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.parseMode(mode))

    /** The pictures written so far. */
    fun pictures(): List<Bitmap> = files.filter { it.length() > 0 }.mapNotNull { BitmapFactory.decodeFile(it.path) }

    /**
     * Projection, selection and sort order are ignored: the cursor always has one DATA column of
     * paths, with the last insert first.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { files.reversed().forEach { addRow(arrayOf(it.path)) } }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

/**
 * "media" is the MediaStore authority, so resolver calls on MediaStore URIs reach this provider.
 */
fun mediaStore(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
