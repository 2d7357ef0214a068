package com.jp.camera.honeyedface.camera

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.jp.camera.honeyedface.app.MYMyApplication
import com.jp.camera.honeyedface.ui.MainActivity
import com.jp.camera.honeyedface.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The system media store in the tests: each insert gets a file of its own. */
class FakeMediaStore : ContentProvider() {
    val files = ArrayList<File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        files.add(File.createTempFile("media", ".img"))
        return ContentUris.withAppendedId(uri, files.size.toLong())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.parseMode(mode))

    /** The pictures written so far. */
    fun pictures(): List<Bitmap> = files.filter { it.length() > 0 }.mapNotNull { BitmapFactory.decodeFile(it.path) }

    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

fun mediaStore(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")

/** Runs the main looper, 100 ms of its clock at a time, until [done] holds (about 20 s at most). */
fun waitFor(done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not reached")
}

/** A JPEG of one colour in the cache, as a picked or shot picture. */
fun jpeg(name: String, width: Int, height: Int, color: Int = Color.rgb(200, 120, 40)): File {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    val file = File(MYMyApplication.CONTEXT.cacheDir, name)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    return file
}

/** The app's start: agreement given, splash, then MainActivity on tab 1. */
fun startMain(): MainActivity {
    MYMyApplication.CONTEXT.getSharedPreferences("app_config", Context.MODE_PRIVATE)
        .edit().putBoolean("agreement_status", true).commit()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    val intent = shadowOf(splash).nextStartedActivity
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }
}
