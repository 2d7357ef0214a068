/*
 * Shows an enhanced image next to its source, lets the user switch between the two, and saves the
 * enhanced file to the gallery. initV reads both paths from the launching Intent and displays the
 * enhanced one, and initD wires the close, complete, switch and save controls. The switch handlers
 * set type, which savePicture reads to choose between a scanner-only save and a MediaStore insert.
 * A successful save posts mSaveDoneTask on mHandler two seconds later to close the progress dialog
 * and swap the save row for the complete button.
 */
package com.jp.camera.honeyedface.ui.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.dialogutils.MYQuitTipDialog
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_img_enhance.*

import com.bumptech.glide.Glide

import com.common.base.ui.util.StatusBarHelper
import com.common.library.base.utils.CacheStore
import appcore.support.base.common.utils.ClickEventHelper

class ImgEnhanceMYActivity : MYBaseActivity() {

    /**
     * Path from the "firstImage" extra. It is only displayed, when fl_now is tapped, and no save
     * branch uses it.
     */
    var firstImg: String?= null
    var nowImageUri: String?= null
    var wmQuitTipDialog: MYQuitTipDialog?= null
    /**
     * Created with the Activity on the main thread, so mSaveDoneTask runs on the UI thread and can
     * touch views.
     */
    private val mHandler = Handler()

    //0 显示原图，1 显示增强后的图片
    var type = 1

    override fun initD() {
        iv_close.setOnClickListener {

            // Built on the first close tap and reused after that. The listener is set again on
            // every tap, which replaces it with an identical one.
            if (wmQuitTipDialog == null) {
                wmQuitTipDialog = MYQuitTipDialog(this)
            }
            wmQuitTipDialog!!.setOnSelectButtonListener(object : MYQuitTipDialog.OnSelectQuitListener {
                override fun sure() {
                    finish()
                }
            })
            wmQuitTipDialog!!.show()

        }

        tv_complte_image_enhance_activity.setOnClickListener {
            finish()
        }

        // Loads the source image and swaps the two tab backgrounds, so fl_now gets the selected
        // shape and fl_txzq the plain one.
        val nowClickListener = object : ClickEventHelper.EventClickListener{
            override fun onEventClick() {
                type = 0
                Glide.with(this@ImgEnhanceMYActivity)
                                        .load(firstImg)
                                        .into(iv_image_enhance_activity)

                fl_now.setBackgroundResource(R.drawable.img_enhance_select_shape)
                fl_txzq.setBackgroundResource(R.drawable.zp_enhance_shape)
            }
        }
        // 2 秒内只响应第一次点击
        RxView.clicks(fl_now).throttleFirst(2, TimeUnit.SECONDS).subscribe { nowClickListener.onEventClick() }

        // Mirrors nowClickListener and restores the state initV sets up: type 1, fl_txzq selected
        // and the enhanced image loaded.
        val txzqClickListener = object : ClickEventHelper.EventClickListener{
            @SuppressLint("CheckResult")
            override fun onEventClick() {
                type = 1
                fl_now.setBackgroundResource(R.drawable.zp_enhance_shape)
                fl_txzq.setBackgroundResource(R.drawable.img_enhance_select_shape)

                Glide.with(this@ImgEnhanceMYActivity)
                                        .load(nowImageUri)
                                        .into(iv_image_enhance_activity)
            }
        }
        RxView.clicks(fl_txzq).throttleFirst(2, TimeUnit.SECONDS).subscribe { txzqClickListener.onEventClick() }

        val saveClickListener = object : ClickEventHelper.EventClickListener{
            override fun onEventClick() {
                savePicture()
            }
        }
        // Throttling the save tap keeps a quick double tap from inserting the same file twice
        // within two seconds.
        RxView.clicks(tv_save).throttleFirst(2, TimeUnit.SECONDS).subscribe { saveClickListener.onEventClick() }

    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarHelper.applyStatusBarPadding(this, rl)
        // Either extra may be missing. A null nowImageUri leads to the failure toast on save in
        // either mode.
        nowImageUri = intent.getStringExtra("savePath")
        firstImg = intent.getStringExtra("firstImage")
        // These backgrounds match the default type of 1, so the enhanced tab starts out selected.
        fl_now.setBackgroundResource(R.drawable.zp_enhance_shape)
        fl_txzq.setBackgroundResource(R.drawable.img_enhance_select_shape)

        Glide.with(this)
                                .load(nowImageUri)
                                .into(iv_image_enhance_activity)
    }

    private fun savePicture() {

        // Mode 0 skips the MediaStore insert and only asks the scanner to index the file. A null
        // nowImageUri falls through to the failure toast below.
        if(type == 0 && nowImageUri != null){

            showProgressDialog(R.string.hch_synthetic_savingw)

            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + nowImageUri)))

            // The newest path goes to the front, for example ["a", "b"] becomes [path, "a", "b"].
            // An empty cached list is replaced with a new list holding just the path. A path saved
            // twice shows up twice, because nothing checks for duplicates.
            var dataList = mutableListOf<String>()
            dataList = CacheStore.getInstance().getDataList<String>("templates")
            if (dataList.size > 0) {

                dataList.add(0, nowImageUri!!)
            } else {
                dataList = mutableListOf<String>()
                dataList.add(nowImageUri!!)
            }
            CacheStore.getInstance().putDataList("templates", dataList)
            // Cancelling a pending task first means only one completion runs. For example, saves
            // at 0 s and 2.5 s produce a single mSaveDoneTask at 4.5 s.
            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)

        }else{
            if (null != nowImageUri) {
                showProgressDialog(R.string.hch_synthetic_savingw)

                try {
                    val values = ContentValues()
                    // The DATA column points the new row at the existing file. The MIME type is
                    // always recorded as JPEG, whatever the file holds.
                    values.put(MediaStore.Images.Media.DATA, nowImageUri)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    // A null insert result throws here and is caught. Nothing was saved, so the
                    // path is not recorded and the failure toast is shown.
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!

                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + nowImageUri)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    dismissProgressDialog()
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                    return
                }

                // This runs only after the insert succeeds, because the catch block returns early.
                // A failed save therefore never touches the cached list.
                var dataList = mutableListOf<String>()
                dataList = CacheStore.getInstance().getDataList<String>("templates")

                if (dataList.size > 0) {

                    dataList.add(0, nowImageUri!!)
                } else {
                    dataList = mutableListOf<String>()
                    dataList.add(nowImageUri!!)

                }
                CacheStore.getInstance().putDataList("templates", dataList)
                mHandler.removeCallbacks(mSaveDoneTask)
                mHandler.postDelayed(mSaveDoneTask, 2000)

            } else {
                // This is reached only when nowImageUri is null. No progress dialog was shown, so
                // nothing needs to be dismissed.
                Toast.makeText(this, "合成失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Runs on the main thread two seconds after either save branch. Once the save row is gone, the
     * complete button is the only way left to finish, so a second save can't be started.
     */
    private val mSaveDoneTask = Runnable {

        dismissProgressDialog()
        tv_complte_image_enhance_activity.visibility = View.VISIBLE
        rl_save.visibility = View.GONE
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_img_enhance
    }
}
