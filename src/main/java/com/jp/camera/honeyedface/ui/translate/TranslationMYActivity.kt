/*
 * Shows a captured photo, sends it with a language pair for translation, and displays the image
 * that comes back. The photo path and language pair arrive as intent extras in initV, which loads
 * the photo and calls startTranslation. startTranslation compresses the photo with Luban, builds
 * multipart fields and passes them to getTranslation, whose coroutine decodes the returned base64
 * image or falls back to showTip. pasteImg, decodedByte and type are shared by the result handler
 * and the image tap handler, which switches between original and translated images. onDestroy
 * stops the hint countdown and cancels the coroutine scope.
 */
package com.jp.camera.honeyedface.ui.translate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.api.MYRetrofitClient
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import common.utils.PrefsStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.concurrent.TimeUnit
import basekit.ext.toast.support.ToastUtil

@Suppress("IMPLICIT_CAST_TO_ANY")
class TranslationMYActivity : MYBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_translation_my
    }

    /**
     * Both the back prompt and the retake prompt use this one dialog, so each caller resets its
     * title, message and confirm listener before reusing it.
     */
    private var tipDialog: MYCommonTipDialog?=null
    private var noTextTipDialog: MYCommonTipDialog?=null
    /**
     * Path or URI of the captured photo, loaded by both Glide and Luban; when it is null,
     * translation never starts.
     */
    private var photos: String? = null
    private var isLoad = false
    /**
     * Base64 image text from the server; an empty value means there is no translated image, and
     * the image tap toggle stays off.
     */
    private var pasteImg: String? = ""
    private var decodedByte: Bitmap? = null
    /**
     * Holds only the latest countdown, so it can be stopped on a tap or when the screen is
     * destroyed.
     */
    private var progressDisposable: Disposable? = null
    private var translationDialog: TranslationDialogMY? = null
    /**
     * MainScope runs on the main thread, which lets the coroutine below touch views without
     * switching threads.
     */
    private val scope = MainScope()

    override fun initD() {
    }

    /**
     * from and to are the codes sent to the server, while fromTxt and toTxt are only display
     * labels; initV overwrites all four from the intent.
     */
    private var from: String = "auto"
    private var to: String = "en"
    private var fromTxt: String = "自动检测"
    private var toTxt: String = "英语"
    /**
     * 1 while the translated image is shown and 0 while the original is shown; downTime sets it
     * and the tap handler flips it.
     */
    private var type = 1

    // Shows the toggle hint and hides it again once the 4-tick countdown completes
    private fun downTime(types: Int) {
        type = types
        findViewById<TextView>(R.id.tv_qh).visibility = View.VISIBLE
        if (type == 1) {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"
        } else {
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换译图"
        }
        // Ticks come at 0, 1, 2 and 3 seconds and completion follows the last one, so the hint
        // disappears about three seconds after it appears; an earlier countdown is not disposed
        // here.
        progressDisposable = Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { }
            .doOnComplete {
                findViewById<TextView>(R.id.tv_qh).visibility = View.GONE
            }
            .subscribe()
    }

    override fun initV(savedInstanceState: Bundle?) {
        ImmersionBar.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }
        // Because toString is called on the nullable result, a missing extra becomes the text null
        // rather than keeping the defaults.
        intent?.apply {
            photos = intent.getStringExtra("photos")
            from = intent.getStringExtra("from").toString()
            to = intent.getStringExtra("to").toString()
            fromTxt = intent.getStringExtra("fromTxt").toString()
            toTxt = intent.getStringExtra("toTxt").toString()
            findViewById<TextView>(R.id.tv_form).text = fromTxt
            findViewById<TextView>(R.id.tv_to).text = toTxt
        }
        // Translation starts only when a photo was passed in.
        photos?.apply {
            Glide.with(this@TranslationMYActivity).load(this).into(findViewById<ImageView>(R.id.iv_translation_content))
            startTranslation()
        }
        // throttleFirst drops further taps for 2 seconds, so a burst of taps opens the prompt
        // once; confirming closes this screen.
        RxView.clicks(findViewById<TextView>(R.id.tv_agin_shoot))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    if (tipDialog==null){
                        tipDialog=MYCommonTipDialog(this, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                    }
                    tipDialog!!.setConfirmListen(object :
                            MYCommonTipDialog.OnClickListen {
                        override fun onClickConfrim() {
                            finish()
                        }
                    })
                    tipDialog!!.show()
                    // Title and message are set again after show because the shared dialog may
                    // last have held the back prompt's text.
                    tipDialog!!.setTitle("重拍替换")
                    tipDialog!!.setMessage("重拍替换将删除当前图片，确定重拍吗？")
                }

        RxView.clicks(findViewById<ImageView>(R.id.iv_translation_content))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // The toggle works only after a successful translation has stored both the
                    // base64 text and a decoded bitmap.
                    if (pasteImg?.isNotEmpty() == true && decodedByte != null) {
                        if (type == 1) {
                            photos?.apply {
                                Glide.with(this@TranslationMYActivity).load(this).into(findViewById<ImageView>(R.id.iv_translation_content))
                            }
                            type = 0
                        } else {
                            findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(decodedByte)
                            type = 1
                        }
                        // Disposing the running countdown keeps its completion from hiding the new
                        // hint early.
                        progressDisposable?.dispose()
                        downTime(type)

                    }

                }
        RxView.clicks(findViewById<RelativeLayout>(R.id.ly_translation))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // The dialog is reused, and its listener is attached again on each open; sure
                    // stores the new codes and labels and reruns translation on the same photo.
                    if (translationDialog == null) {
                        translationDialog = TranslationDialogMY(this)
                    }
                    translationDialog!!.showDialog(supportFragmentManager)
                    translationDialog!!.setOnSelectButtonListener(object :
                            TranslationDialogMY.OnSelectContentListener {
                        override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                            from = mfrom
                            to = mto
                            fromTxt = mfromTxt
                            toTxt = mtoTxt
                            findViewById<TextView>(R.id.tv_form).text = mfromTxt
                            findViewById<TextView>(R.id.tv_to).text = mtoTxt
                            startTranslation()
                        }

                    })
                }
    }

    private fun getTranslation(accessToken: String, map: HashMap<String, RequestBody>, multPart: MultipartBody.Part) {
        // Runs on the main dispatcher so views can be updated directly once the result arrives;
        // cancelled with the screen in onDestroy.
        scope.launch {
            try {
                // Success requires code 0 and non-null data; any other response resets pasteImg
                // and decodedByte, which turns the tap toggle off, and shows the no-text tip.
                var result = MYRetrofitClient(3).service.getTranslation(accessToken,map,multPart)
                if (result.code == 0 && result.data  != null) {
                    var data = result.data as TranslationResponse
                    pasteImg = data.pasteImg
                    if (pasteImg.isNullOrEmpty()) {
                        decodedByte = null
                        pasteImg = ""
                        showTip()
                        return@launch
                    }
                    // Switches from the scanning state to the result state: the retake button is
                    // shown, and the close button and scanner are hidden.
                    findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                    findViewById<MYAutoScannerView>(R.id.scanner_view).visibility = View.GONE
                    ToastUtil.showToast("翻译成功")
                    var decodedString: ByteArray? = Base64.decode(pasteImg, Base64.DEFAULT)
                    // decodeByteArray returns null when the bytes are not an image; the view is
                    // then empty and the tap toggle stays off.
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString?.size!!)
                    // The original's load may still be running, so it is cancelled before it can cover the result.
                    Glide.with(this@TranslationMYActivity).clear(findViewById<ImageView>(R.id.iv_translation_content))
                    findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(decodedByte)
                    // Starting with type 1 records that the translated image is now on screen.
                    downTime(1)
                } else {
                    decodedByte = null
                    pasteImg = ""
                    showTip()
                }
            } catch (e: Exception) {
                // Cancellation from onDestroy is rethrown, so a destroyed screen does not try to
                // open the tip dialog.
                if (e is CancellationException) throw e
                decodedByte = null
                pasteImg = ""
                showTip()
            }
        }
    }


    /**
     * Back arrow, close button and system back all lead here; only confirming the prompt finishes
     * the activity.
     */
    private fun showBackTip() {
        if (tipDialog==null){
            tipDialog=MYCommonTipDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        tipDialog!!.setConfirmListen(object :
                MYCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        tipDialog!!.show()
        tipDialog!!.setTitle("提示")
        tipDialog!!.setMessage("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * Used for every failure path: compression error, request error, bad response or empty result.
     * Confirming it closes the screen.
     */
    fun showTip() {
        if (noTextTipDialog==null){
            noTextTipDialog=MYCommonTipDialog(this, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", false)
        }
        noTextTipDialog!!.show()
        noTextTipDialog!!.setConfirmListen(object :
                MYCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
    }

    fun startTranslation() {
        // Restores the scanning state before each run, including reruns after a language change,
        // so an earlier result's buttons are hidden.
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<MYAutoScannerView>(R.id.scanner_view).setText("")
        findViewById<MYAutoScannerView>(R.id.scanner_view).visibility = View.VISIBLE
        // Compress the photo first, then upload the compressed file for translation
        Luban.with(this)
                .load(photos!!)
                .ignoreBy(100)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        // The token is read at upload time; when it is missing or empty, no
                        // request is made and the scanning view stays up.
                        val accessToke = PrefsStore.getString("access_token")
                        val map = HashMap<String, RequestBody>()
                        map["from"] = getMutil(from)
                        map["to"] = getMutil(to)
                        // v and paste are sent with fixed values on every request, alongside the
                        // chosen language codes.
                        map["v"] = getMutil("3")
                        map["paste"] = getMutil("1")
                        if (!accessToke.isNullOrEmpty()) {
                            getTranslation(accessToke, map, getMultPart(file, "image"))
                        }
                    }

                    // A compression failure shows the same tip as a response with no text.
                    override fun onError(e: Throwable) {
                        showTip()
                    }
                })
                .launch()
    }

    /**
     * System back asks for confirmation instead of finishing directly.
     */
    override fun onBackPressed() {
        showBackTip()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stop a pending countdown and translation so neither touches views after destroy.
        progressDisposable?.dispose()
        scope.cancel()
    }

    fun getMultPart(file: File, name: String): MultipartBody.Part {
        // Wraps the file as an image part under the given form field name, keeping the file's own
        // name as the upload filename.
        val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        return MultipartBody.Part.createFormData(name, file.name, requestBody)
    }

    fun getMutil(value: String): RequestBody {
        // Each plain text field becomes its own request body so it can be sent in the part map
        // next to the image part.
        return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), value)
    }
}
