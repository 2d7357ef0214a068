/*
 * Takes an image path from the launching intent, shows it with an animation, compresses it on a
 * background thread and sends it, encoded, with a stored access token to one of several remote
 * image services picked by the type extra. A successful response image is decoded and saved to a
 * file, and that saved path is what lets the throttled unlock tap open the next screen.
 * Compression failures and request failures show a toast and close the screen. The activity holds
 * the compression subscription and the latest request job in fields so that onDestroy can stop
 * both.
 */
package com.jp.camera.honeyedface.ui.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.api.MYRetrofitClient
import com.jp.camera.honeyedface.bean.ComicBean
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import imagecompress.core.engine.CompressBuilder
import imagecompress.core.engine.CompressCallable
import imagecompress.core.engine.CompressErrorConsumer
import imagecompress.core.engine.CompressListener
import imagecompress.core.engine.CompressStartConsumer
import imagecompress.core.engine.CompressSuccessConsumer
import imagecompress.core.engine.ImageCompressor
import appcore.support.base.common.utils.ClickEventHelper
import imaging.common.base.core.util.ImageCodec
import imaging.common.base.core.util.ImageFileUtil
import com.common.base.ui.util.StatusBarHelper
import imaging.loader.core.ImageLoader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_picture_hc_my.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import common.utils.PrefsStore
import basekit.ext.toast.support.ToastUtil
import java.io.File
import java.net.UnknownHostException
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class PictureHcMYActivity : MYBaseActivity() {

    var lanuch: Job?=null
    /**
     * Null until initD subscribes to the compression pipeline.
     */
    private var compressing: Disposable?=null
    /**
     * Picks the service in onSuccess and the next screen in toPictureComposition; it is 1 when the
     * intent carries no type extra.
     */
    var type = 1
    /**
     * Path string of the picked image: initD compresses it, and for type 5 it is passed on as
     * firstImage.
     */
    var iamgeUris: String?=null
    /**
     * Stays null until a response image is saved, and while it is null the unlock tap does
     * nothing.
     */
    var savePath: String?=null
    var mImageUri: String?=null
    /**
     * Holds the latest service response and is overwritten by every request.
     */
    var configs: ComicBean?=null

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     */
    private val mHandler = Handler()

    override fun setLayoutId() = R.layout.activity_picture_hc_my
    override fun initV(savedInstanceState: Bundle?) {
        StatusBarHelper.applyStatusBarPadding(this, ll_bg)
        // Read before anything else so that onSuccess and toPictureComposition see the final
        // value.
        type = intent.getIntExtra("type", 1)
        iamgeUris = intent?.getStringExtra("imageUri")
        // Without an imageUri extra, the preview and the animation are skipped, but initD still
        // reads the same missing value through iamgeUris.
        intent?.getStringExtra("imageUri")?.let { toCreateComicImage(it) }
        // Wrapped in a listener object so that the Rx click stream and the helper interface share
        // one entry point, toPictureComposition.
        val clickListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                toPictureComposition()
            }
        }
        // Ignore repeated taps within two seconds
        RxView.clicks(ly_view_unlock_video)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { clickListener.onEventClick() }
        // Closing directly leaves cleanup of the job and the compression to onDestroy.
        iv_close.setOnClickListener { finish() }
    }

    override fun initD() {
        // Reads iamgeUris, which initV assigns, so initV must already have run.
        val compactFile =
            ImageFileUtil.toFile(iamgeUris)
        var cacheFile: File? = null
        if (cacheDir != null) {
            val dir = File(cacheDir, "luban_disk_cache")
            // mkdirs returns false when the directory already exists, so the exists and
            // isDirectory check accepts a cache left by an earlier run.
            if (dir.mkdirs() || (dir.exists() && dir.isDirectory)) {
                cacheFile = dir
            }
        } else if (Log.isLoggable("Luban", Log.ERROR)) {
            Log.e("Luban", "default disk cache dir is null")
        }
        // cacheFile stays null when cacheDir is null or the directory cannot be made, and the
        // builder receives that null.
        val compressBuilder = CompressBuilder(cacheFile)
        compressBuilder.file = compactFile
        compressBuilder.options.compressLevel = 4
        // Compress the picked image, then send it to the service chosen by type
        val listener = object : CompressListener {
            // A compression failure sends no request, so the screen tells the user and closes.
            override fun onError(e: Throwable?) {
                dismissProgressDialog()
                ToastUtil.showToast("\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
                finish()
            }

            override fun onSuccess(file: File?) {
                // The compressed file is read back and encoded into the string that every request
                // sends as image.
                val image = ImageCodec.encode(ImageFileUtil.readFile(file?.absolutePath))
                // A type outside 1 to 6 matches no branch, so no request is sent, savePath stays
                // null and the screen waits until it is closed.
                when(type){
                    1->{
                        // LinkedHashMap keeps insertion order, so the request fields go out as
                        // image and then access_token.
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = PrefsStore.getString("access_token")
                        getSelfieAnime(map)
                    }
                    2->{
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = PrefsStore.getString("access_token")
                        getTXLSHF(map)
                    }
                    3->{
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = PrefsStore.getString("access_token")
                        getTXWSFD(map)
                    }
                    4->{
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        // Only the type 4 request adds an option field, placed between image and
                        // access_token.
                        map["option"] = "cartoon"
                        map["access_token"] = PrefsStore.getString("access_token")
                        getStyleTranse(map)
                    }
                    5->{
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = PrefsStore.getString("access_token")
                        getContrastEnhance(map)
                    }
                    6->{
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = PrefsStore.getString("access_token")
                        getDehaze(map)
                    }
                }
            }

            override fun onStart() {
            }
        }
        // The compressor and the callable take their options and file from the builder, so any
        // builder change must come before these lines.
        val compressor = ImageCompressor(compressBuilder.options)
        val callable = CompressCallable(compressor, compressBuilder.file)
        val startConsumer = CompressStartConsumer(compressBuilder, listener)
        // defer postpones compression until subscription. The work runs on the io scheduler, and
        // results come back on the main thread, where the listener touches views and starts the
        // request coroutines. onDestroy disposes of it, so no result arrives after that.
        compressing = Observable.defer(callable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(startConsumer)
            .subscribe(
                CompressSuccessConsumer(compressBuilder, listener),
                CompressErrorConsumer(compressBuilder, listener)
            )
    }

    /**
     * Records the path, loads it into the preview with focus enabled, and starts the waiting
     * animation that updateUi later pauses.
     */
    private fun toCreateComicImage(imageUri: String) {
        mImageUri = imageUri
        ImageLoader.with(this).get().apply {
            path = imageUri
            isFocus = true
            into(iv_picture)
        }
        // The animation keeps playing until a response arrives or onDestroy cancels it.
        iv_composition.setAnimation("xjsm.json")
        iv_composition.playAnimation()
    }

    private fun toPictureComposition() {
        // With no saved path, the let block is skipped entirely, so taps before a response neither
        // navigate nor finish.
        savePath?.let {
            when(type){
                // Each of these types opens the same result screen with only the saved path.
                1, 2, 3, 4, 6->{
                    val intent = Intent(this, ResultCameraMYActivity::class.java)
                    intent.putExtra("savePath", it)
                    startActivity(intent)
                }
                5->{
                    // Type 5 opens a different screen and also passes the original image path
                    // under firstImage.
                    val intent = Intent(this, ImgEnhanceMYActivity::class.java)
                    intent.putExtra("savePath", it)
                    intent.putExtra("firstImage", iamgeUris)
                    startActivity(intent)
                }
            }
            // Finishing after startActivity removes this screen from the back stack, so going back
            // skips it.
            finish()
        }
    }

    /**
     * Every service call follows the same flow: request on a main-thread coroutine, check log_id,
     * save the image, then update the UI or finish. The Job is kept in lanuch so onDestroy can
     * cancel it, and each call replaces the previous reference. That cancellation is passed on,
     * not reported as a failure.
     */
    fun getSelfieAnime(map: MutableMap<String, Any>){
        // The coroutine runs on the main dispatcher, so the save, updateUi and finish all happen
        // on the main thread.
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = MYRetrofitClient(3).getService().getSelfieAnime(map)
                // A log_id of 18 closes the screen with no toast and no saved file; any other
                // value is treated as success, and its image is decoded.
                if (configs!!.log_id != 18L) {
                    // savePath is assigned before updateUi, so when the waiting state ends, the
                    // unlock tap already has a path to pass on.
                    savePath = ImageFileUtil.saveBitmap(
                        ImageFileUtil.toBitmap(ImageCodec.decode(configs!!.image)),
                        this@PictureHcMYActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtil.showToast("\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
                finish()
            }
        }
    }

    /**
     * Type 3 request: same flow as getSelfieAnime, and only the service method differs.
     */
    fun getTXWSFD(map: MutableMap<String, Any>){
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = MYRetrofitClient(3).getService().getTXWSFD(map)
                if (configs!!.log_id != 18L) {
                    savePath = ImageFileUtil.saveBitmap(
                        ImageFileUtil.toBitmap(ImageCodec.decode(configs!!.image)),
                        this@PictureHcMYActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtil.showToast("\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
                finish()
            }
        }
    }

    /**
     * Type 2 request: same flow, calling getTXLSHF on the service.
     */
    fun getTXLSHF(map: MutableMap<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = MYRetrofitClient(3).getService().getTXLSHF(map)
                if (configs!!.log_id != 18L) {
                    savePath = ImageFileUtil.saveBitmap(
                        ImageFileUtil.toBitmap(ImageCodec.decode(configs!!.image)),
                        this@PictureHcMYActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtil.showToast("\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
                finish()
            }
        }
    }

    /**
     * Type 4 request: its map also carries the cartoon option, and its result goes to the shared
     * result screen.
     */
    fun getStyleTranse(map: MutableMap<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = MYRetrofitClient(3).getService().getStyleTranse(map)
                if (configs!!.log_id != 18L) {
                    savePath = ImageFileUtil.saveBitmap(
                        ImageFileUtil.toBitmap(ImageCodec.decode(configs!!.image)),
                        this@PictureHcMYActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtil.showToast("\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
                finish()
            }
        }
    }

    /**
     * Type 6 request: same flow, calling getDehaze on the service.
     */
    fun getDehaze(map: MutableMap<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = MYRetrofitClient(3).getService().getDehaze(map)
                if (configs!!.log_id != 18L) {
                    savePath = ImageFileUtil.saveBitmap(
                        ImageFileUtil.toBitmap(ImageCodec.decode(configs!!.image)),
                        this@PictureHcMYActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtil.showToast("\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
                finish()
            }
        }
    }

    /**
     * Type 5 request: its saved path later goes to ImgEnhanceMYActivity together with the original
     * image path.
     */
    fun getContrastEnhance(map: MutableMap<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = MYRetrofitClient(3).getService().getContrastEnhance(map)
                if (configs!!.log_id != 18L) {
                    savePath = ImageFileUtil.saveBitmap(
                        ImageFileUtil.toBitmap(ImageCodec.decode(configs!!.image)),
                        this@PictureHcMYActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtil.showToast("\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
                finish()
            }
        }
    }

    /**
     * Same flow as the other requests, calling getColourize on the service.
     */
    fun getColourize(map: MutableMap<String, Any>) {
        lanuch = CoroutineScope(Dispatchers.Main).launch {
            try {
                configs = MYRetrofitClient(3).getService().getColourize(map)
                if (configs!!.log_id != 18L) {
                    savePath = ImageFileUtil.saveBitmap(
                        ImageFileUtil.toBitmap(ImageCodec.decode(configs!!.image)),
                        this@PictureHcMYActivity
                    )
                    updateUi()
                } else {
                    finish()
                }
            } catch (e: UnknownHostException) {
                ToastUtil.showToast("\u8bf7\u68c0\u67e5\u7f51\u7edc")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtil.showToast("\u56fe\u50cf\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
                finish()
            }
        }
    }

    /**
     * Ends the waiting state by pausing and hiding the animation and its tip and showing the top
     * bar; each request calls it only after savePath is set.
     */
    fun updateUi() {
        iv_composition.pauseAnimation()
        iv_composition.visibility = View.GONE
        tv_composition_tip.visibility = View.GONE
        ly_title_top.visibility = View.VISIBLE
    }

    /**
     * Cancelling the job and the compression keeps a late response from saving a file or updating
     * views after the activity is destroyed. Pending handler messages are dropped for the same reason.
     */
    override fun onDestroy() {
        // super.onDestroy runs first, and the animation, job and subscription are stopped after
        // it.
        super.onDestroy()
        iv_composition.cancelAnimation()
        lanuch?.cancel()
        compressing?.dispose()
        mHandler.removeCallbacksAndMessages(null)
    }

}
