/*
 * Runs a CameraX camera screen that shows the back camera, saves a still photo to a file and opens
 * a translation activity with that file's path and the chosen source and target language codes.
 * initFView sets up the controls and calls initCameta, which creates the single-thread executor
 * and starts the camera if CAMERA is already granted. startCamera builds preview, capture and
 * analysis use cases and binds them to this fragment's lifecycle. A shutter tap goes through
 * takePicture, whose save callback returns to the UI thread and calls toPreview. A picture from
 * the album comes back through onActivityResult into toPreview. onPause unbinds every use case and
 * onResume binds them again.
 */
package com.jp.camera.honeyedface.ui.translate

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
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
import com.jp.camera.honeyedface.ui.translate.lyscan.MYFileUtilSup
import com.common.base.ui.util.StatusBarHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class MYCameraNewFragement :MYBaseFragment(){

    // Blocking camera operations are performed using this executor
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Assigned only inside startCamera's listener, so it stays null until the provider future has
     * resolved on the main thread.
     */
    private var preview: Preview? = null
    /**
     * takePicture throws IllegalStateException while this is still null; the flash button only
     * updates it when it is non-null.
     */
    private var imageCapture: ImageCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Created lazily by showWaringDialog and replaced when a different dialog type is asked for.
     */
    private var permissionDialog: MYPermissionsTipDialog? = null
    private var translationDialog: TranslationDialogMY? = null
    /**
     * These language codes and their labels are replaced by the translation dialog's sure callback
     * and sent as extras by every later toPreview call.
     */
    private var from="auto"
    private var to="en"
    private var fromTxt:String? = "自动检测"
    private var toTxt:String? = "英语"

    private var isResume = false
    /**
     * Set by each onPause and cleared by onResume after it has tried to rebind, so that a resume
     * only rebinds after a real pause.
     */
    private var isPauese =false
    val cameraPermissions = arrayOf(
            Manifest.permission.CAMERA
    )
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )


    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEach emits once per permission in cameraPermissions. A denial shows the same dialog whether or
        // not a rationale is due.
        RxPermissions(this).requestEach(*cameraPermissions).subscribe {
            when {
                // A grant here only starts the camera; the photo is taken on the next shutter tap.
                it.granted -> startCamera()
                it.shouldShowRequestPermissionRationale -> {
                    showWaringDialog(1)
                }
                else -> showWaringDialog(1)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission2() {
        // Opens the album only after the storage permissions in storagePermissions are granted; any denial shows
        // dialog type 2.
        RxPermissions(this).requestEachCombined(*storagePermissions).subscribe {
            when {
                it.granted -> {
                    val intent = Intent(requireActivity(), MYPhotoAlbumActivity::class.java)
                    // Request code 700 is matched in onActivityResult, which expects result code
                    // 701 with a "photos" extra.
                    startActivityForResult(intent,700)
                }
                it.shouldShowRequestPermissionRationale -> {
                    showWaringDialog(2)
                }
                else -> showWaringDialog(2)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun initFView() {
        // initCameta runs before any listener is attached, so the flash icon is already set and
        // the camera may be binding before the first click.
        StatusBarHelper.applyStatusBarPadding(requireActivity(), requireView().findViewById<View>(R.id.ly_top_title))
        initCameta()
        requireView().findViewById<ImageView>(R.id.iv_back).visibility=View.GONE
        // The grid toggle starts unselected. The first tap takes the else branch, shows the grid
        // with the "on" icon and then flips the selected state to true.
        requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected=false
        requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener{
            if (requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected){
                requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_grid_off)
                requireView().findViewById<GridView>(R.id.gridview).visibility=View.GONE
            }else{
                requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_grid_on)
                requireView().findViewById<GridView>(R.id.gridview).visibility=View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected=!requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
        }

        requireView().findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener{
            // Only OFF and ON are ever assigned, so each tap switches between them. Assigning to
            // flashMode also changes the icon through its observable delegate.
            if (flashMode==ImageCapture.FLASH_MODE_OFF){
                flashMode=ImageCapture.FLASH_MODE_ON
            }else{
                flashMode =ImageCapture.FLASH_MODE_OFF
            }
            // This changes the live use case only. startCamera reads flashMode when it rebuilds
            // the capture use case, so the choice carries over a pause and resume.
            imageCapture?.setFlashMode(flashMode)
        }

        // Clicks are throttled to one per two seconds
        RxView.clicks(requireView().findViewById<TextView>(R.id.album_button)).throttleFirst(2,TimeUnit.SECONDS).subscribe{
            checkAndRequestPermission2()
        }
        RxView.clicks(requireView().findViewById<ImageView>(R.id.take_photo_button)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // The permission is checked on each tap, so a grant made in the system settings counts
            // right away.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(), Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                takePhoto()
            } else {
                checkAndRequestPermission()
            }
        }
        RxView.clicks(requireView().findViewById<RelativeLayout>(R.id.ly_translation)).throttleFirst(2, TimeUnit.SECONDS).subscribe{
            // One dialog instance is kept for the fragment's life. Each click sets its listener
            // again, which replaces the previous one.
            if (translationDialog==null){
                translationDialog = TranslationDialogMY(requireActivity())
            }
            translationDialog!!.showDialog(requireActivity().supportFragmentManager)
            translationDialog!!.setOnSelectButtonListener(object : TranslationDialogMY.OnSelectContentListener{
                override fun sure(
                    mfrom: String,
                    mto: String,
                    mfromTxt: String,
                    mtoTxt: String
                ) {
                    // Only photos taken or picked after this point carry the new codes, because
                    // toPreview reads these fields when it builds the intent.
                    from=mfrom
                    to=mto
                    fromTxt=mfromTxt
                    toTxt=mtoTxt
                    requireView().findViewById<TextView>(R.id.tv_form).text=mfromTxt
                    requireView().findViewById<TextView>(R.id.tv_to).text=mtoTxt
                }

            })
        }
    }

    override fun initFData() {
    }

    private fun showWaringDialog(type:Int) {
        // Reused while the type stays the same; a call with the other type makes a new dialog.
        if (permissionDialog?.type != type){
            permissionDialog = MYPermissionsTipDialog(requireActivity(),type)
        }
        // The listener is set on every call, so a reused dialog always reopens the settings page.
        permissionDialog!!.setOnSelectButtonListener(object :MYPermissionsTipDialog.OnSelectQuitListener{
            override fun sure() {
                permissionDialog!!.dismiss()
                // Open this app's details page in the system settings
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", requireActivity().packageName, null)
                }
                // onActivityResult has no branch for 799. Returning from settings resumes the
                // fragment, and onResume starts the camera if access was granted there.
                startActivityForResult(intent, 799)
            }

        })
        permissionDialog!!.show()
    }

    /**
     * The delegate's callback runs on every assignment, even when the value does not change, and
     * it calls requireView. So flashMode may only be set while the view exists. The initial value
     * set here does not run the callback; the assignment in initCameta does.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, flashMode ->
        requireView().findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(
                    when (flashMode) {
                        ImageCapture.FLASH_MODE_ON -> R.mipmap.ic_flash_on
                        else -> R.mipmap.ic_flash_off
                    }
            )
    }

override fun setLayoutResId(): Int {
    return R.layout.my_fragment_camera_new
}

    /**
     * cameraExecutor is created here and used for analyzer frames and capture callbacks, and
     * onDestroy shuts it down. This must run before startCamera or takePicture.
     */
    private fun initCameta() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        flashMode=ImageCapture.FLASH_MODE_OFF
        if (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The listener runs on the main executor, so the view lookups and toasts inside it are on
        // the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity())
        cameraProviderFuture.addListener({
            try {
                // Used to bind the lifecycle of cameras to the lifecycle owner
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(requireActivity(), "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(requireActivity(), "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            val cameraView = requireView().findViewById<PreviewView>(R.id.camera_view)
            // display is null while the view is not attached, and then the rotation falls back to
            // ROTATION_0.
            val rotation = cameraView.display?.rotation ?: Surface.ROTATION_0

            // cameraProvider has just been assigned from get(), so the elvis branch is reached
            // only if get() returned null.
            val mCameraProvider:ProcessCameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // CameraSelector
            val cameraSelector =  CameraSelector.DEFAULT_BACK_CAMERA

            // Preview
            preview = Preview.Builder()
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

            // ImageCapture
            imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(flashMode)
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

            // ImageAnalysis
            val imageAnalyzer = ImageAnalysis.Builder()
                    .setTargetResolution(Size(1080, 1920))
                    .setTargetRotation(rotation)
                    .build()
                    // The analyzer can then be assigned to the instance
                    .also {
                        // Each frame is closed as soon as it arrives. CameraX delivers no further
                        // frames until the current ImageProxy is closed, so an analyzer that kept
                        // frames would stall analysis.
                        it.setAnalyzer(cameraExecutor) { image ->
                            image.close()
                        }
                    }

            // Must unbind the use-cases before rebinding them
            mCameraProvider.unbindAll()

            try {
                // A variable number of use-cases can be passed here -
                // camera provides access to CameraControl & CameraInfo
                mCameraProvider.bindToLifecycle(
                        this, cameraSelector, preview, imageCapture, imageAnalyzer)

                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(cameraView.surfaceProvider)
            } catch (exc: Exception) {
                // Binding errors are logged only. The screen then shows no preview and
                // imageCapture stays unbound.
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }

        }, ContextCompat.getMainExecutor(requireActivity()))

    }

    private fun takePhoto() {
        takePicture()
    }

    private fun takePicture() {
        // Get a stable reference of the modifiable image capture use case
        val mImageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // Create output options object which contains file + metadata
        // 图像元数据
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }

        // The millisecond timestamp gives each capture its own file name. The two-second shutter
        // throttle keeps two captures from landing in the same millisecond.
        val name = System.currentTimeMillis().toString() + ".png"
        val photoFile = MYFileUtilSup.getSaveFile(requireActivity(), name)
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build()

        // Setup image capture listener which is triggered after photo has been taken
        mImageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                exc.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // onImageSaved runs on the executor thread, so the hop to the UI thread is needed
                // before requireActivity can start an activity from toPreview.
                requireActivity().runOnUiThread {
                    if (photoFile.absolutePath.isNotEmpty()){
                        toPreview(photoFile.absolutePath)
                    }
                }
            }
        })
    }
    /**
     * A null or empty path returns before launching anything, but isResume has already been
     * cleared. Request code 998 has no branch in onActivityResult.
     */
    fun toPreview(file:String? = null){
        isResume=false
        if (file.isNullOrEmpty())return
        val intent = Intent(requireActivity(), TranslationMYActivity::class.java).putExtra("photos",file).putExtra("from",from)
                .putExtra("to",to).putExtra("fromTxt",fromTxt).putExtra("toTxt",toTxt)
        startActivityForResult(intent,998)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the album request is handled. Other request codes, including 998 and 799, fall
        // through with no effect beyond the super call.
        when(requestCode){
            700->{
                if (resultCode==701&&data!=null){
                    toPreview(data.getStringExtra("photos"))
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor
        cameraExecutor.shutdown()
    }

    /**
     * Unbinding here releases the camera while the fragment is not in front. onResume binds the
     * use cases again through startCamera.
     */
    override fun onPause() {
        super.onPause()
        isPauese=true

        if (cameraProvider != null){
            cameraProvider!!.unbindAll()
        }
    }
    override fun onResume() {
        super.onResume()
        isResume=true
        // isPauese is set by every pause, so the first resume does not bind again after initCameta.
        // A later resume binds only if camera permission is granted, which also starts a camera
        // whose permission was granted in the system settings meanwhile.
        if (isPauese){
            if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            }
            isPauese=false
        }

    }
    override fun onStop() {
        super.onStop()
        isResume=false
    }
}
