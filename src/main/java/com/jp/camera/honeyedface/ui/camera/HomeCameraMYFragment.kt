/*
 * Runs the home camera tab: CameraX preview and capture bound to the back camera, a shutter that
 * shoots bursts of 1 to 5 pictures, and shortcuts to other screens. The shutter asks for camera
 * permission, starts the camera if needed and launches PhotoCaptureLoop on the main dispatcher.
 * takePictureAndSaveImage writes shot i to a cache file on cameraExecutor, copies it to the album
 * and posts to the main handler to show it; index photographTimes - 1 ends the burst. savedUri and
 * photographTimes are the state shared with the helper classes.
 */
package com.jp.camera.honeyedface.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.dialogutils.MYPermissionsTipDialog
import com.jp.camera.honeyedface.ui.base.MYBaseFragment
import com.jp.camera.honeyedface.ui.mine.SettingMYVMActivity
import com.jp.camera.honeyedface.ui.mortgage.MortgageHostMYActivity
import com.jp.camera.honeyedface.ui.translate.TranslateHostMYActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import basekit.ext.toast.support.ToastUtil

/**
 * 首页相机：预览和连拍，每张拍完即显示并保存到相册
 */
class HomeCameraMYFragment : MYBaseFragment() {

    // Blocking camera operations are performed using this executor
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set once the provider future resolves; onResume rebinds only when it is non-null, that is,
     * once the camera has been started.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    /**
     * Null until startCamera's listener builds it; the shutter path starts the camera while it is
     * null, and takePictureAndSaveImage throws while it is still null.
     */
    private var imageCapture: ImageCapture? = null
    private var permissionDialog: MYPermissionsTipDialog? = null
    /**
     * The running burst or save coroutine; onDestroy cancels it.
     */
    private var lanuch: Job? = null
    /**
     * Capture callbacks run on cameraExecutor, so view work is posted here to the main thread;
     * onDestroy clears pending posts.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so saving and cache cleanup in capture callbacks need no attached fragment.
     */
    private lateinit var appContext: Context

    /** Number of shots of one burst, chosen with home_camera_tv_times (1 to 5). */
    var photographTimes = 1

    /** The album copy of the last saved shot, shown by SetPreviewHiddenRunnable. */
    var savedUri: Uri? = null

    val permissions = arrayOf(
        Manifest.permission.CAMERA
    )

    override fun setLayoutResId(): Int {
        return R.layout.my_fragment_home_camera
    }

    @SuppressLint("CheckResult")
    override fun initFView() {
        appContext = requireContext().applicationContext
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Without permission the preview waits until the shutter's permission request is granted.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
        requireView().findViewById<TextView>(R.id.home_camera_tv_times).setOnClickListener {
            // Cycles 1→2→3→4→5→1: from 5, 5 % 5 + 1 = 1.
            photographTimes = photographTimes % 5 + 1
            initContinuousModelView()
        }
        // Clicks are throttled to one per two seconds
        RxView.clicks(requireView().findViewById<ImageView>(R.id.home_camera_iv_take))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { checkAndRequestPermission(2, false) }
        requireView().findViewById<TextView>(R.id.home_camera_tv_translate).setOnClickListener { startActivity(Intent(requireActivity(), TranslateHostMYActivity::class.java)) }
        requireView().findViewById<TextView>(R.id.home_camera_tv_mortgage).setOnClickListener { startActivity(Intent(requireActivity(), MortgageHostMYActivity::class.java)) }
        requireView().findViewById<TextView>(R.id.home_camera_tv_setting).setOnClickListener { startActivity(Intent(requireActivity(), SettingMYVMActivity::class.java)) }
    }

    override fun initFData() {
    }

    /**
     * type 1 only starts the preview, type 2 also shoots a burst. A denial with a rationale offers
     * to ask again (mode 1); a final denial offers the settings screen (mode 2).
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission(type: Int, isShowVideo: Boolean) {
        // requestEach emits one result per permission; with only CAMERA requested there is one.
        RxPermissions(this).requestEach(*permissions).subscribe {
            when {
                it.granted -> {
                    // The camera is started here only while capture is not yet set up, as on the
                    // first grant.
                    if (imageCapture == null) {
                        startCamera()
                    }
                    if (type == 2) {
                        startContinuous()
                    }
                }
                it.shouldShowRequestPermissionRationale -> showPermissionDialog(
                    PermissionDialogListener1(1, this, type, isShowVideo))
                else -> showPermissionDialog(PermissionDialogListener2(2, this, type, isShowVideo))
            }
        }
    }

    private fun showPermissionDialog(listener: MYPermissionsTipDialog.OnSelectQuitListener) {
        // One dialog is reused; each call replaces its listener, so the latest denial decides what
        // it offers.
        if (permissionDialog == null) {
            permissionDialog = MYPermissionsTipDialog(requireActivity(), 1)
        }
        permissionDialog!!.setOnSelectButtonListener(listener)
        permissionDialog!!.show()
    }

    private fun startContinuous() {
        // The shutter stays disabled until initContinuousModelView enables it again.
        requireView().findViewById<ImageView>(R.id.home_camera_iv_take).isEnabled = false
        // On the main dispatcher the loop runs on the UI thread; the job is kept so onDestroy can
        // cancel it.
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            PhotoCaptureLoop(this@HomeCameraMYFragment).run()
        }
    }

    /**
     * Shot i is written to the cache, copied to the album and shown. After the last one the cache
     * is cleaned and the burst controls are reset.
     */
    fun takePictureAndSaveImage(i: Int) {
        val mImageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val dir = File(appContext.cacheDir, "continuous")
        dir.mkdirs()
        // Millis plus shot index keeps names unique within and across bursts: the third shot is
        // named <millis>_2.jpg.
        val photoFile = File(dir, "${System.currentTimeMillis()}_$i.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        // Both callbacks run on cameraExecutor, not the main thread.
        mImageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                Log.e("HomeCameraMYFragment", "Photo capture failed: ${exc.message}")
                // Only a failure of the last shot ends the burst; an earlier failure just loses
                // that shot.
                if (i == photographTimes - 1) {
                    handler.post(RefreshAfterSaveRunnable(this@HomeCameraMYFragment))
                }
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // The album copy is made on the executor thread; only the UI updates are posted.
                val uri = saveToAlbum(photoFile)
                handler.post {
                    savedUri = uri
                    // With the view gone the shot is still saved, but nothing is shown or reset.
                    if (view != null) {
                        SetPreviewHiddenRunnable(this@HomeCameraMYFragment).run()
                        // For a 3-shot burst, i == 2 is the last shot and starts the save task.
                        if (i == photographTimes - 1) {
                            lanuch = CoroutineScope(Dispatchers.Main).launch {
                                SavedToAlbumTask(this@HomeCameraMYFragment).run()
                            }
                        }
                    }
                }
            }
        })
    }

    /** Writes the shot into DCIM/<app name>: through MediaStore from Android 10, as a file before. */
    private fun saveToAlbum(file: File): Uri? {
        val appName = appContext.getString(R.string.app_name)
        val resolver = appContext.contentResolver
        // From Android 10 the picture goes in through MediaStore with a relative DCIM path, so no
        // file path is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$appName")
            // A failed insert returns null, and the shot then stays only in the cache.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
            return uri
        }
        // Before Android 10 the file is copied into the public DCIM folder, overwriting a file of
        // the same name, and a media-scan broadcast makes it show in galleries.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName)
        dir.mkdirs()
        val dest = file.copyTo(File(dir, file.name), true)
        appContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)))
        return Uri.fromFile(dest)
    }

    /** Deletes the shots kept in the cache; their album copies stay. */
    fun cleanImageCache() {
        // Only files are deleted, not the folder; listFiles is null when the folder does not
        // exist.
        File(appContext.cacheDir, "continuous").listFiles()?.forEach { it.delete() }
    }

    /** Back to the live preview with the shutter ready for the next burst. */
    fun initContinuousModelView() {
        val root = view ?: return
        root.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        root.findViewById<ImageView>(R.id.home_camera_iv_take).isEnabled = true
        // The label shows the current burst count.
        root.findViewById<TextView>(R.id.home_camera_tv_times).text = "连拍 ${photographTimes}张"
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The provider arrives asynchronously; the listener runs on the main executor so it can
        // touch views.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity())
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                ToastUtil.showToast("启动相机失败")
                return@addListener
            } catch (e: ExecutionException) {
                ToastUtil.showToast("启动相机失败")
                return@addListener
            }
            // The view may be gone by the time the future completes; then nothing is bound.
            val root = view ?: return@addListener
            val cameraView = root.findViewById<PreviewView>(R.id.home_camera_previewView)
            // Before the preview is attached to a display, rotation defaults to 0.
            val rotation = cameraView.display?.rotation ?: Surface.ROTATION_0
            val mCameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            // Unbinding first keeps a rebind on resume from stacking use cases on the shared
            // provider.
            mCameraProvider.unbindAll()
            try {
                // Bound to the fragment's lifecycle, so the camera stops and starts with it.
                mCameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
                // The surface provider is set after binding; a bind failure is only logged and
                // leaves the preview blank.
                preview?.setSurfaceProvider(cameraView.surfaceProvider)
            } catch (exc: Exception) {
                Log.e("HomeCameraMYFragment", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(requireActivity()))
    }

    // Another camera screen unbinds this tab's use cases from the shared provider, so they are bound again on return.
    override fun onResume() {
        super.onResume()
        // The permission is checked again in case it was revoked while paused.
        if (cameraProvider != null && ContextCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lanuch?.cancel()
        handler.removeCallbacksAndMessages(null)
        // cameraExecutor is set in initFView; the check covers a destroy before that ran.
        if (this::cameraExecutor.isInitialized) {
            cameraExecutor.shutdown()
        }
    }
}
