/*
 * Opens the gallery picker at once, copies the chosen image into the cache and starts
 * PictureHcMYActivity with its path and the type passed in. It closes whether or not a picture was
 * chosen.
 */
package com.jp.camera.honeyedface.ui.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 从相册选择一张图片做特效：选中的图片和拍的照片一样交给PictureHcMYActivity
 */
class SelectPictureMYVMActivity : MYBaseActivity() {
    /**
     * Passed on unchanged as "type"; defaults to 1.
     */
    var intentType = 1

    override fun setLayoutId(): Int {
        return R.layout.activity_pick_picture_my
    }

    override fun initV(savedInstanceState: Bundle?) {
        intentType = intent.getIntExtra("type", 1)
    }

    override fun initD() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.data?.let { copyPictureToCache(this, it) }
        if (resultCode == Activity.RESULT_OK && path != null) {
            startActivity(Intent(this, PictureHcMYActivity::class.java)
                .putExtra("type", intentType)
                .putExtra("imageUri", path))
            // The camera screen that opened the gallery is closed as after a shot.
            if (intent.getBooleanExtra("isCameraToGallery", false)) {
                EventBus.getDefault().post("111")
            }
        }
        finish()
    }
}

/** Copies a picked picture into the cache and returns the copy's path (null if unreadable). */
internal fun copyPictureToCache(context: Context, uri: Uri): String? {
    // nanoTime keeps copies from separate picks apart; the .jpg name is used whatever the picked
    // format.
    val file = File(context.cacheDir, "pick_${System.nanoTime()}.jpg")
    // When the stream cannot be opened, use is skipped, no file is created and the elvis returns
    // null.
    context.contentResolver.openInputStream(uri)?.use { input ->
        file.outputStream().use { input.copyTo(it) }
    } ?: return null
    return file.absolutePath
}
