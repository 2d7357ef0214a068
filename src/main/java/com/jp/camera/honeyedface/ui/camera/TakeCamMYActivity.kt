/*
 * Runs a CameraX photo screen: once the preview view is laid out, startCamera binds preview,
 * capture and a frame-dropping analysis use case to the lens in lensFacing, and toggleCamera
 * rebinds them after switching lens. A capture tap goes through a storage permission request
 * before takePicture writes a file into outputDirectory and swaps the live preview for a review
 * image. Tapping the use button passes savedUri to saveImage, which may mirror or rotate the file
 * depending on lens and device, then either opens PictureHcMYActivity or returns the path as the
 * result, and finishes. cameraExecutor is created in initV and shut down in onDestroy, so binding
 * and capture only work between those two calls.
 */
package com.jp.camera.honeyedface.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Display
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.base.library.common.utils.MediaFiles
import appcore.support.base.common.utils.ClickEventHelper
import com.base.library.common.utils.RoundCornerTransform
import vendor.app.core.common.permission.PermissionUtils
import com.base.library.common.utils.PreferenceStore
import appkit.common.base.core.util.AppPrefs
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.dialogutils.MYPermissionsTipDialog
import com.jp.camera.honeyedface.dialogutils.MYTakeCameraUseDialog
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

/**
 * 图片拍照
 */
class TakeCamMYActivity : MYBaseActivity() {
    //相机提供者的句柄
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Read from the "isTake" extra; in saveImage it chooses between inserting the photo into
     * MediaStore and opening the next screen, or returning the path to the caller.
     */
    var isTake: Boolean = false
    /**
     * Written by onImageSaved on the camera executor and read by the use button; it stays null
     * until the first successful capture and is replaced by each new one.
     */
    var savedUri: Uri? = null
    private var wmPermissionsDialog: MYPermissionsTipDialog? = null
    private var wmTakeCameraUseDialog: MYTakeCameraUseDialog? = null
    /**
     * Starts on the front lens. toggleCamera flips it and startCamera binds to it, while
     * takePicture and saveImage read it to decide on mirroring.
     */
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * Both storage permissions are requested together before every capture.
     */
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Taken from the "type" extra (default 1) and forwarded unchanged to the gallery and result
     * screens.
     */
    var intentType = 1

    /**
     * Stays INVALID_DISPLAY until the posted block in initV records the preview's display, so
     * displayListener ignores rotation events that arrive before that.
     */
    private var displayId: Int = Display.INVALID_DISPLAY

    /** Blocking camera operations are performed using
    * this executor */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Rebuilt on every startCamera call and set as the target for the preview surface.
     */
    private var preview: Preview? = null
    /**
     * Stays null until the first bind finishes, so flash toggles and capture taps before then have
     * no effect on the camera.
     */
    private var imageCapture: ImageCapture? = null
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Image paths in reverse query order; element 0 becomes the gallery thumbnail, and
     * getSystemPhotoList returns this same list.
     */
    private val dataList: MutableList<String> = mutableListOf()

    /**
     * The callback sets the flash icon on each assignment but not for the initial value, so initV
     * assigns once to draw the icon.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF){
        _, _, newValue->
            findViewById<ImageView>(R.id.iv_light).setImageResource(
                when {
                    newValue == ImageCapture.FLASH_MODE_ON -> R.mipmap.icon_open_new
                    else -> R.mipmap.icon_close_new
                }
            )
    }

    /**
     * Lazy, so it is first computed when takePicture runs, after the activity's resources are
     * available.
     */
    val outputDirectory: String by lazy { MediaFiles.getDirectory().path + "/" + resources.getString(R.string.app_name) }

    /**
     * We need a display listener for orientation changes that do not trigger a configuration
     * change, for instance if some apps override that.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Only changes to the preview's own display update the capture rotation, which keeps saved
        // photos upright without rebinding. If the view is missing, the elvis returns Unit.
        override fun onDisplayChanged(displayId: Int) = findViewById<PreviewView>(R.id.previewView)?.let { view ->
            if (displayId == this@TakeCamMYActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.setTargetRotation(view.display.rotation)
            }
        } ?: Unit
    }


    // Picks the CameraX aspect ratio (4:3 or 16:9) closest to the given dimensions.
    private fun aspectRatio(width: Int, height: Int): Int {
        // Example: a 1080x2340 screen gives 2340/1080 ≈ 2.17, which is 0.83 from 4:3 and 0.39 from
        // 16:9, so RATIO_16_9 is chosen. A tie goes to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }


    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        // requestEachCombined emits one result for all entries in permissions, so one tap takes one picture.
        RxPermissions(this)
            .requestEachCombined(*permissions)
            .subscribe { result ->
                if (result.granted) {
                    // Reached only when every requested permission is granted.
                    takePicture()
                } else {
                    // A rationale flag means the user can still be asked, so mode 1 re-requests.
                    // Otherwise the denial is permanent and mode 2 sends the user to the app's
                    // settings.
                    if (result.shouldShowRequestPermissionRationale) {
                        showPermissionDialog(1)
                    } else {
                        showPermissionDialog(2)
                    }
                }
            }
    }


    /**
     * The executor and display listener must be set up before the posted startCamera runs, because
     * the analyzer is handed cameraExecutor.
     */
    override fun initV(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        //从图库获取最新的图片显示
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The gallery list is loaded only if read permission is already granted; otherwise
            // dataList stays empty and no thumbnail is loaded.
            getSystemPhotoList(this) }
        isTake = intent.getBooleanExtra("isTake", false)
        intentType = intent.getIntExtra("type", 1)
        //判断启动次数 ,超过10次就不提示了
        val mCount = PreferenceStore.getInstance().get("comera_dialog_count", 0) as Int
        if (mCount < 10) {
            if (wmTakeCameraUseDialog == null) {
                wmTakeCameraUseDialog = MYTakeCameraUseDialog(this)
            }
            wmTakeCameraUseDialog!!.show()
            PreferenceStore.getInstance().put("comera_dialog_count", mCount + 1)
        }
        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()

        // Track display rotation changes
        displayManager.registerDisplayListener(displayListener, null)

        // Assigning here triggers the observable, which draws the flash-off icon.
        flashMode = ImageCapture.FLASH_MODE_OFF

        // Wait for the views to be properly laid out
        findViewById<PreviewView>(R.id.previewView).post {
            findViewById<PreviewView>(R.id.previewView).display.displayId
            // display is only available once the view is attached, which is why this runs in a
            // posted block.
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }
        // This is empty unless getSystemPhotoList ran and found an existing jpg, jpeg, png or bmp
        // file.
        if (dataList.size > 0) {
            val options = RoundCornerTransform(this, dip2px(this, 10))
            options.leftTop = false
            options.rightTop = false
            options.leftBottom = false
            options.rightBottom = false
            Glide.with(this).load(dataList[0]).transform(options).into(findViewById<ImageView>(R.id.iv_gallery))
        }
        findViewById<ImageView>(R.id.iv_light).setOnClickListener{
            // Only two states are used. OFF becomes ON, and any other value becomes OFF.
            flashMode = when(flashMode){
                ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
                else -> ImageCapture.FLASH_MODE_OFF
            }
            // This updates the live capture use case. startCamera also reads flashMode when it
            // rebuilds, so the setting survives a lens switch.
            imageCapture?.setFlashMode(flashMode)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.tv_switch_camera).RxEventClick(object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                toggleCamera()
            }
        })


        findViewById<ImageView>(R.id.iv_take_picture).RxEventClick(object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })

        //再拍一张
        findViewById<TextView>(R.id.tv_agein_take_camera).RxEventClick(object : ClickEventHelper.EventClickListener {
            // This undoes the visibility changes made in onImageSaved. savedUri keeps the previous
            // photo until the next capture overwrites it.
            override fun onEventClick() {
                findViewById<PreviewView>(R.id.previewView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_take).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.VISIBLE
            }
        })
        findViewById<TextView>(R.id.tv_take_camera_use).RxEventClick(object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                // Uses the most recent capture. Before any capture this is null.
                saveImage(savedUri)
            }
        })
        findViewById<ImageView>(R.id.iv_use_what).setOnClickListener{
            if (wmTakeCameraUseDialog == null) {
                wmTakeCameraUseDialog = MYTakeCameraUseDialog(this)
            }
            wmTakeCameraUseDialog!!.show()
        }
        findViewById<ImageView>(R.id.iv_gallery).RxEventClick(object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                // Opens the picker with the same type and marks that it came from the camera.
                val intent = Intent(this@TakeCamMYActivity, SelectPictureMYVMActivity::class.java)
                intent.putExtra("type", intentType)
                intent.putExtra("isCameraToGallery", true)
                startActivity(intent)
            }
        })

    }


    /**
     * Example: 10 dp at density 3.0 gives 10*3.0+0.5 = 30.5f. The result stays a Float, so the 0.5
     * is not truncated away.
     */
    fun dip2px(context: Context, dipValue: Int): Float {
        val density = context.resources.displayMetrics.density
        return (dipValue * density + 0.5f)
    }


    /**
     * 获取系统相册所有的图片
     *
     * @param context
     * @return 图片路径集合
     */
    fun getSystemPhotoList(context: Context): List<String>? {
        // Cleared first so that repeated calls do not add duplicate entries.
        dataList.clear()
        val result: MutableList<String> = ArrayList()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(
            uri, null, null, null, null
        )
        if (null == cursor) {
            return null
        }
        // Returns null for a null or empty cursor. Otherwise it returns dataList itself, which the
        // caller shares with this activity.
        return if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Takes the text after the last dot. Example: ".../IMG_1.JPG" gives "JPG", which
                // lowercases to "jpg". With no dot, lastIndexOf is -1 and the whole path is
                // compared.
                val type = data.substring(data.lastIndexOf(".") + 1, data.length)
                if (type.lowercase() == "jpg"
                    || type.lowercase() == "png"
                    || type.lowercase() == "jpeg"
                    || type.lowercase() == "bmp"
                ) {
                    // Skips MediaStore rows whose file no longer exists on disk.
                    if (File(data).exists()) {
                        result.add(data)
                    }
                }

            }
            cursor.close()
            // Reverses the query order, so the last matching row becomes the thumbnail.
            for (paths in result.reversed()) {
                dataList.add(paths)
            }
            dataList
        } else {
            cursor.close()
            null
        }
    }


    /**
     * The dialog is created once and reused. Its listener is replaced on every call, so the button
     * always acts on the latest mode: 1 asks again, and any other value opens settings.
     */
    private fun showPermissionDialog(mode: Int) {
        if (wmPermissionsDialog == null) {
            wmPermissionsDialog = MYPermissionsTipDialog(this, 2)
        }
        wmPermissionsDialog!!.setOnSelectButtonListener(object : MYPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (mode == 1) {
                    checkAndRequestPermission()
                } else {
                    PermissionUtils.openPermissionSettings(this@TakeCamMYActivity)
                }

            }
        })
        wmPermissionsDialog!!.show()
    }


    /** Declare and bind preview, capture and analysis use cases */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {

            // Getting the provider is asynchronous. The listener runs on the main executor, so the
            // view lookups and the bind inside it happen on the UI thread.
            val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            val executor = ContextCompat.getMainExecutor(this)
            cameraProviderFuture.addListener({
                try {
                    // On failure the method toasts and returns early, leaving the use cases from
                    // any earlier bind unchanged.
                    cameraProvider = cameraProviderFuture.get()
                } catch (e: InterruptedException) {
                    Toast.makeText(
                        this,
                        "Error starting camera",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@addListener
                }catch (e: ExecutionException) {
                    Toast.makeText(
                        this,
                        "Error starting camera",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@addListener
                }

                // Get screen metrics used to setup camera for full screen resolution
                val metrics = DisplayMetrics().also { findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it) }
                val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
                val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation

                // A local copy so the rest of the block works with a non-null provider.
                val cameraProvider = cameraProvider
                    ?: throw IllegalStateException("Camera initialization failed.")

                // The Configuration of camera preview
                val PreviewBuilder = Preview.Builder()
                PreviewBuilder.setTargetRotation(rotation)
                // All three use cases ask for the same 1080x1920 target. CameraX treats this as a
                // preference and may choose the closest supported size.
                PreviewBuilder.setTargetResolution(Size(1080,1920))

                preview = PreviewBuilder.build()

                // The Configuration of image capture
                val imageCaptureBuilder = ImageCapture.Builder()
                imageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                imageCaptureBuilder.setFlashMode(flashMode)
                imageCaptureBuilder.setTargetRotation(rotation)
                imageCaptureBuilder.setTargetResolution(Size(1080,1920))
                imageCapture = imageCaptureBuilder.build()


                // The Configuration of image analyzing
                val imageAnalysisBuilder = ImageAnalysis.Builder()

                imageAnalysisBuilder.setTargetResolution(Size(1080,1920))
                imageAnalysisBuilder.setTargetRotation(rotation)
                // Each frame is closed at once, on cameraExecutor. ImageAnalysis delivers no
                // further frames until the current one is closed.
                val imageAnalyzer = imageAnalysisBuilder.build().also{
                    it.setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { image ->
                        image.close()
                    })
                }


                // Unbinding first lets a lens switch rebind the same kinds of use cases without a
                // conflict with the previous binding.
                cameraProvider.unbindAll()

                try {
                    // Binding to this activity's lifecycle makes CameraX open and close the camera
                    // as the activity starts and stops.
                    cameraProvider.bindToLifecycle(
                        /* lifecycleOwner= */ this,
                        /* cameraSelector= */ lensFacing,
                            preview,
                            imageCapture,
                            imageAnalyzer
                    )
                    // The surface is attached only after a successful bind, so a failed bind
                    // leaves the preview blank.
                    preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
                } catch (e: Exception) {
                    // A bind failure is only logged, and imageCapture still holds the newly built
                    // but unbound use case.
                    Log.e("ComicCameraActivity", "Failed to bind use cases", e)
                }
            }, executor)
    }


    /**
     * Capture a photo into the output directory and show it once it has been saved.
     */

    private fun takePicture() {

            // Get a stable reference of the modifiable image capture use case; a tap before the
            // camera is set up takes no picture
            val imageCapture =
                imageCapture ?: return

            // Metadata configuration
            val metadata = ImageCapture.Metadata().apply {
                // The "camera_mirror" preference defaults differ by lens. Unset, a back-lens shot
                // is not reversed (!true) and a front-lens shot is reversed (!false).
                if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                    isReversedHorizontal = !AppPrefs.get().prefs.getBoolean("camera_mirror", true)
                } else {
                    isReversedHorizontal = !AppPrefs.get().prefs.getBoolean("camera_mirror", false)
                }
            }
            // Create output file to hold the captured image
            if (!File(outputDirectory).exists()) {
                File(outputDirectory).mkdirs()
            }
            // The file is named by the current milliseconds, so captures in different milliseconds
            // do not overwrite each other.
            val photoFile = File(
                outputDirectory,
                "${System.currentTimeMillis()}.png"
            )

            // Setup the output file options
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build()

            // Both callbacks run on cameraExecutor, so every UI change inside them goes through
            // runOnUiThread.
            imageCapture.takePicture(
                outputOptions,
                cameraExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(exception: ImageCaptureException) {
                        Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                        exception.printStackTrace()
                        runOnUiThread { Toast.makeText(this@TakeCamMYActivity, "拍照失败", Toast.LENGTH_SHORT).show() }
                    }


                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {

                        // Falls back to a file Uri for photoFile when the results report no
                        // savedUri.
                        savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                        runOnUiThread {
                            findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_take).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE
                            Glide.with(this@TakeCamMYActivity).load(savedUri).into(findViewById<ImageView>(R.id.iv_take_image_show))
                        }
                    }
                })
    }


    //保存图片
    private fun saveImage(savedUri: Uri?) {
        // The Uri is turned into a file path. Every later step, and the returned result, uses this
        // path.
        val imagePath: String = MediaFiles.getPath(this,savedUri)

        // The branch depends on manufacturer and API 29 or higher. For the first two manufacturers
        // listed, the file is left as it is. For the third, back-lens shots are rotated by EXIF
        // and then mirrored. On every other device, only front-lens shots are mirrored.
        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // the captured image is kept as it is
        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // the captured image is kept as it is
        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var bitmap = BitmapFactory.decodeFile(imagePath) //filePath is path of the local file

            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                var degree = 0
                try {
                    val orientation =
                        ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    // Maps the EXIF tag to degrees. Example: ORIENTATION_ROTATE_90 gives 90, and
                    // any other tag gives 0.
                    degree = when(orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90;
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180;
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270;
                        else -> 0;
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Rotates only when EXIF asked for it and the file decoded. An IOException leaves
                // degree at 0, so the image is not rotated.
                if (degree != 0 && bitmap != null) {
                    val m = Matrix()
                    m.postRotate(degree.toFloat())
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
                }
                val matrix = Matrix()
                matrix.postScale(-1f, 1f)   //镜像水平翻转 每个尺寸的缩放倍数，横纵压缩比例
                val mirrorBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                )
                if (!File(imagePath).exists()) {
                    File(imagePath).mkdirs()
                }
                val file = File(imagePath) //将要保存图片的路径
                try {
                    // The original file is overwritten with the flipped PNG. The PNG format
                    // ignores the quality value 90.
                    FileOutputStream(file).use { bos ->
                        if (mirrorBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos)) {
                            bos.flush()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // Here only front-lens shots are flipped; back-lens files are kept as they are.
            if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                val bitmap = BitmapFactory.decodeFile(imagePath)
                val matrix = Matrix()
                matrix.postScale(-1f, 1f)   //镜像水平翻转 每个尺寸的缩放倍数，横纵压缩比例
                val mirrorBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                )
                if (!File(imagePath).exists()) {
                    File(imagePath).mkdirs()
                }
                val file = File(imagePath)//将要保存图片的路径
                try {
                    FileOutputStream(file).use { bos ->
                        if (mirrorBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos)) {
                            bos.flush()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        //把拍的照片插入数据库
        if (isTake) {
            // On API 29 or higher, two of the listed manufacturers skip the MediaStore insert.
            // Everyone else inserts a row holding the file path and a PNG MIME type.
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            } else {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, imagePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            }

            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath")))

            // Hands the saved path and type to the next screen, which then runs on its own because
            // this activity finishes below.
            val intent = Intent(this, PictureHcMYActivity::class.java)
            intent.putExtra("type", intentType)
            intent.putExtra("imageUri", imagePath)
            startActivity(intent)
        } else {
            // Used when the screen was opened for a result; the caller reads "imageUri" as a file
            // path.
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", imagePath))
        }

        // Both paths close the camera screen; onDestroy then shuts down the executor.
        finish()
    }

    override fun initD() {

    }

    override fun setLayoutId(): Int {
        return  R.layout.activity_take_cam
    }

    /**
     * Cleanup mirrors initV: the executor, display listener and EventBus registration created
     * there are released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)

        // Unregister from the event bus
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        // Only this exact string closes the screen, and only if it is not already finishing.
        if (fromMsg == "111" && !isFinishing) {
            finish()
        }
    }

    // Clicks are throttled so that only the first one within 2 seconds is handled
    private fun View.RxEventClick(listener: ClickEventHelper.EventClickListener) {
        // Example: taps at 0 s, 1 s and 2.5 s handle only the first and third, because the window
        // opened at 0 s lasts 2 seconds.
        RxView.clicks(this)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                ClickEventHelper.handleClick(listener, it)
            }
    }

    fun toggleCamera() {
        // Any lens other than the default back camera switches to the back camera.
        lensFacing = when (lensFacing) {
            CameraSelector.DEFAULT_BACK_CAMERA -> CameraSelector.DEFAULT_FRONT_CAMERA
            else -> CameraSelector.DEFAULT_BACK_CAMERA
        }

        // Rebinding rebuilds preview and imageCapture, so a capture in progress on the old lens
        // can still report its result through its own callback.
        startCamera()
    }

}
