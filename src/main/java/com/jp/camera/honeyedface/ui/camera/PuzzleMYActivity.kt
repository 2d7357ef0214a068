/*
 * Lets the user review a set of images passed in by file path and save them as one tall picture
 * with the images stacked top to bottom. The paths arrive in an intent extra in initV and are
 * handed to the list adapter in initD. Closing, pressing back or tapping save opens a confirmation
 * dialog whose agree action runs save. save decodes each path, turns it upright from its EXIF
 * orientation, draws all of them onto one canvas and writes the result to the album. From Android
 * Q on, writing goes through MediaStore, and before Q through a file in the public DCIM folder;
 * listeners registered on the task dismiss the progress dialog and, on success, finish the screen.
 */
package com.jp.camera.honeyedface.ui.camera

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.utils.PrefsStore
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.adapter.MYPuzzleAdapter
import com.jp.camera.honeyedface.dialogutils.MYPuzzleDialog
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import toolkit.base.common.core.utils.FutureTask
import com.common.base.ui.util.StatusBarHelper
import toolkit.base.common.core.utils.callback.BitmapCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import basekit.ext.toast.support.ToastUtil

class PuzzleMYActivity : MYBaseActivity() {
    /**
     * Holds file system paths, since save wraps each one with Uri.fromFile; it is null when the
     * intent lacks the extra, and then save finds no paths.
     */
    private var imageUrisList: ArrayList<String>? = null
    private var puzzleAdapter: MYPuzzleAdapter = MYPuzzleAdapter()
    /**
     * A new dialog replaces this one on every close, save or back press, so only the latest is
     * kept.
     */
    private var puzzleDialog: MYPuzzleDialog? = null
    override fun initD() {
        findViewById<RecyclerView>(R.id.puzzle_recycler).layoutManager = LinearLayoutManager(this)
        // Item animations are turned off, so list updates redraw without animating.
        findViewById<RecyclerView>(R.id.puzzle_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.puzzle_recycler).adapter = puzzleAdapter
        // The list comes from initV, so the adapter only gets it here once initV has read the
        // intent.
        puzzleAdapter.setList(imageUrisList)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_puzzle_my
    }

    override fun initV(savedInstanceState: Bundle?) {
        // The key must match the extra the caller puts; a missing intent or extra leaves the field
        // null.
        imageUrisList = intent?.getStringArrayListExtra("imageUriList")
        StatusBarHelper.applyStatusBarPadding(this, findViewById<LinearLayout>(R.id.puzzle_rl))
        StatusBarHelper.setTransparentStatusBar(this)
        // Clicks within two seconds of the previous one are ignored
        RxView.clicks(findViewById<ImageView>(R.id.puzzle_close)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // Close and back behave alike: agreeing saves and cancelling leaves the screen without
            // saving.
            puzzleDialog = MYPuzzleDialog(this, 1)
            puzzleDialog?.setOnSureListener(object : MYPuzzleDialog.OnClickListener {
                override fun onClickAgree() {
                    toSavePicture()
                }

                override fun onClickCancel() {
                    finish()
                }
            })
            puzzleDialog?.show()
        }
        RxView.clicks(findViewById<TextView>(R.id.puzzle_save)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // From the save button, cancelling keeps the screen open instead of finishing.
            puzzleDialog = MYPuzzleDialog(this, 0)
            puzzleDialog?.setOnSureListener(object : MYPuzzleDialog.OnClickListener {
                override fun onClickAgree() {
                    toSavePicture()
                }

                override fun onClickCancel() {
                }
            })
            puzzleDialog?.show()
        }
    }

    /**
     * super is not called, so the screen only closes through the dialog or after a successful
     * save.
     */
    override fun onBackPressed() {
        puzzleDialog = MYPuzzleDialog(this, 1)
        puzzleDialog?.setOnSureListener(object : MYPuzzleDialog.OnClickListener {
            override fun onClickAgree() {
                toSavePicture()
            }

            override fun onClickCancel() {
                finish()
            }
        })
        puzzleDialog?.show()
    }

    private fun toSavePicture() {
        save()
    }

    private fun save() {
        // The progress shown here is dismissed by the success, cancel or failure listeners below,
        // or in the callback's onFail.
        showProgressDialog(R.string.video_saving)
        // The Callable does the whole decode, merge and write; it does not catch what the save
        // helpers throw, so an IOException from them leaves the Callable.
        val task = FutureTask(Callable {
            val uris = ArrayList<Uri>()
            imageUrisList?.forEach {
                uris.add(Uri.fromFile(File(it)))
            }
            // onSuccess picks the save path by API level; only a missing package is caught there,
            // so write errors reach the Callable.
            val callback = object : BitmapCallback() {
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    dismissProgressDialog()
                    ToastUtil.showToast("图片过大，请重新选择图片")
                }

                override fun onSuccess(bitmap: Bitmap?) {
                    super.onSuccess(bitmap)
                    if (bitmap != null) {
                        try {
                            // The app label names the album folder, giving DCIM/<label> on both
                            // save paths.
                            val appName = packageManager.getApplicationLabel(
                                packageManager.getApplicationInfo(packageName, 0)
                            ) as String
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                saveBitmapBeforeAndroidQ(appName, bitmap)
                            } else {
                                saveBitmapAndroidQ(this@PuzzleMYActivity, appName, bitmap)
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // With no paths, nothing is decoded or written and the Callable returns Unit normally.
            if (uris.isNotEmpty()) {
                val bitmaps = ArrayList<Bitmap>()
                for (uri in uris) {
                    var bitmap: Bitmap? = null
                    try {
                        // A path that cannot be opened or decoded leaves bitmap null and is
                        // skipped below; the file is opened a second time for EXIF because
                        // decodeStream has read through this stream.
                        contentResolver.openInputStream(uri).use {
                            bitmap = BitmapFactory.decodeStream(it)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Without readable EXIF, exif stays null, the when yields 0 and the image is
                    // kept as decoded.
                    var exif: ExifInterface? = null
                    try {
                        contentResolver.openInputStream(uri)?.use {
                            exif = ExifInterface(it)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Turn the image upright according to its EXIF orientation
                    val degree = when (exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                        // Flip orientations map to the matching rotation only and no mirroring is
                        // applied; for example, ORIENTATION_TRANSPOSE gives 90.
                        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                        ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_TRANSVERSE, ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                    val image = if (degree != 0 && bitmap != null) {
                        val matrix = Matrix()
                        // For example, degree 90 on a 4000x3000 bitmap yields a 3000x4000 one, and
                        // the filter flag smooths the resampled pixels.
                        matrix.setRotate(degree.toFloat())
                        val source = bitmap!!
                        val rotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                        // Only the rotated copy is kept, so the unrotated source is recycled to
                        // free its pixels before the next path is decoded.
                        if (!source.isRecycled) {
                            source.recycle()
                        }
                        rotated
                    } else {
                        bitmap
                    }
                    if (image != null) {
                        bitmaps.add(image)
                    }
                }
                // Stack the images vertically, each centred horizontally
                var merged: Bitmap? = null
                if (bitmaps.isNotEmpty()) {
                    // Worked example: images of 800x600 and 1000x400 give a 1000x1000 canvas, with
                    // the first drawn at x=100, y=0 and the second at x=0, y=600.
                    var maxWidth = 0
                    var totalHeight = 0
                    for (item in bitmaps) {
                        maxWidth = Math.max(maxWidth, item.width)
                        totalHeight += item.height
                    }
                    // ARGB_8888 takes four bytes per pixel, so that 1000x1000 canvas uses
                    // 4,000,000 bytes; the pixels beside narrower images stay transparent.
                    merged = Bitmap.createBitmap(maxWidth, totalHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(merged)
                    var top = 0
                    for (item in bitmaps) {
                        // The integer gap is divided as a float, so an odd gap gives a half-pixel
                        // offset; for example, widths 1000 and 799 give x=100.5.
                        canvas.drawBitmap(item, (maxWidth - item.width) / 2.0f, top.toFloat(), null)
                        top += item.height
                    }
                }
                // When no image decodes, merged stays null and the task fails, as nothing can be
                // written.
                callback.onSuccess(merged ?: throw IOException("no picture decoded"))
            }
            Unit
        })
        // Success reports RESULT_OK to the caller and closes the screen.
        val onSuccess = FutureTask.OnSuccessListener<Unit> {
            dismissProgressDialog()
            ToastUtil.showToast("图片保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Each add is made while holding the listener list's own monitor.
        synchronized(task.successListeners) {
            task.successListeners.add(onSuccess)
        }
        val onCancel = FutureTask.OnCancelListener {
            dismissProgressDialog()
        }
        synchronized(task.cancelListeners) {
            task.cancelListeners.add(onCancel)
        }
        val onFailure = FutureTask.OnFailureListener {
            dismissProgressDialog()
            ToastUtil.showToast("图片过大，请重新选择图片")
        }
        synchronized(task.failureListeners) {
            task.failureListeners.add(onFailure)
        }
    }

    private fun saveBitmapAndroidQ(
        context: Activity,
        saveDirName: String,
        bmp: Bitmap
    ) { // 生成文件名

        // The name is built from the current time in milliseconds, in the form IMG_<millis>.jpg.
        val saveFileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        var fos: OutputStream?
        val resolver: ContentResolver = context.contentResolver
// 设置文件名
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFileName)
        var imageUri: Uri? = null
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // The relative path puts the entry in DCIM in a folder named after the app label, the same
        // folder the pre-Q branch uses.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$saveDirName")
        imageUri = resolver.insert(
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Images.Media.INTERNAL_CONTENT_URI
            }, contentValues
        )
        try {
            // If the insert returns no row, nothing can be written and the save fails.
            if (imageUri != null) {
                // The bitmap is written as JPEG at quality 100 into this stream, and use closes
                // the stream after the flush.
                fos = resolver.openOutputStream(imageUri)
                fos.use {
                    if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw IOException("picture not written")
                    fos?.flush()
                }
            } else throw IOException("no album entry")
        } catch (e: IOException) {
            e.printStackTrace()
            // the task fails, so the user is not told the picture was saved
            throw e
        }
    }

    /**
     * @param saveDirName 保存Bitmap图片文件夹的名字
     */
    private fun saveBitmapBeforeAndroidQ(saveDirName: String, bmp: Bitmap) {
        // This is the same DCIM/<label> folder as the Q branch, reached by a direct file path.
        val storePath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + saveDirName
        val appDir = File(storePath)
        // The save goes ahead if the folder already exists as a directory or can be created now.
        // Otherwise, as when writing fails, the task fails.
        if (appDir.exists() && appDir.isDirectory || appDir.mkdirs()) {
            try {
                // createTempFile puts generated digits between prefix and suffix, so each save
                // gets its own name; this branch writes PNG, unlike the JPEG of the Q branch.
                val file = File.createTempFile("IMG_", ".png", appDir)
                FileOutputStream(file).use { fos ->
                    if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw IOException("picture not written")
                    fos.flush()
                }

// 通知图库更新
                PrefsStore.notifyMediaScan(applicationContext, file)
            } catch (e: IOException) {
                e.printStackTrace()
                // The error is rethrown after logging so that it leaves the Callable.
                throw e
            }
        } else throw IOException("no album folder")
    }

}
