/*
 * Shows the photo whose file path arrives in the "savePath" extra, opens the editor in one of
 * three modes, and lets the user either save the photo to the gallery or leave. initV reads the
 * path and loads it with Glide, and initD wires up the clicks. The text of tv_complte serves as
 * the page's state: while it reads "保存", a press calls savePicture. savePicture registers the file
 * with MediaStore, prepends its path to the cached "templates" list, and two seconds later posts
 * mSaveDoneTask, which relabels the button so that the next press finishes. mHandler is shared
 * with onDestroy, which drops any task still pending.
 */
package com.jp.camera.honeyedface.ui.camera

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.dialogutils.MYQuitTipDialog
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import com.jp.camera.honeyedface.ui.edit.PhotoEditLYBaseActivity

import java.util.concurrent.TimeUnit

import com.common.base.ui.util.StatusBarHelper
import com.common.library.base.utils.CacheStore
import appcore.support.base.common.utils.ClickEventHelper

import com.bumptech.glide.Glide

/**
 * 拍照结果页：预览图片并保存到相册
 */
class ResultCameraMYActivity : MYBaseActivity() {
    var mImageUri: String? = null

    var isSavePic: Boolean = false

    private var wmQuitTipDialog: MYQuitTipDialog? = null
    private val mHandler = Handler()
    /**
     * Runs two seconds after a successful save; changing the label to "完成" turns the button's next
     * press into finish().
     */
    private val mSaveDoneTask = Runnable {
        dismissProgressDialog()
        findViewById<TextView>(R.id.tv_complte).text="完成"
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_result_camera
    }
    override fun initD() {
        // The three entries open the editor in text (1), sticker (2) and brush (3) mode.
        listOf(R.id.tv_edit_text, R.id.tv_edit_sticker, R.id.tv_edit_brush).forEachIndexed { i, id ->
            findViewById<View>(id).setOnClickListener {
                startActivity(Intent(this, PhotoEditLYBaseActivity::class.java).putExtra("imageUri", mImageUri).putExtra("edit_type", i + 1))
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            // The dialog is created once and reused, while its listener is set again on every
            // close click.
            if(wmQuitTipDialog==null){
                wmQuitTipDialog = MYQuitTipDialog(this)
            }
            wmQuitTipDialog!!.setOnSelectButtonListener(object : MYQuitTipDialog.OnSelectQuitListener {
                override fun sure() {
                    finish()
                }
            })
            wmQuitTipDialog!!.show()

        }
        val eventClickListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                // Any label other than "保存" counts as already saved, so the press closes the page.
                if(findViewById<TextView>(R.id.tv_complte).text.equals("保存")) {
                    // isSavePic is set before saving starts and cleared only when the save fails,
                    // so each page saves at most once.
                    if (mImageUri != null&&!isSavePic) {
                        savePicture()
                    }
                }else{
                    finish()
                }
            }
        }
        // 两秒内只响应第一次点击
        RxView.clicks(findViewById<TextView>(R.id.tv_complte)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            ClickEventHelper.handleClick(
                eventClickListener,
                it)
        }

    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarHelper.applyStatusBarPadding(this, findViewById(R.id.rl_title))
        mImageUri = intent.getStringExtra("savePath")
        Glide.with(this)
            .load(mImageUri)
            .into(findViewById<ImageView>(R.id.iv_now_picture))
    }

    private fun savePicture() {
        isSavePic = true
        if (mImageUri != null) {
            showProgressDialog(R.string.saving)
            try {
                var values= ContentValues()
                values.put(MediaStore.Images.Media.DATA, mImageUri)
                values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg")
                // With `!!`, a null insert result throws inside the try and is reported as a save
                // failure.
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!

                // Asks the media scanner to index the file at that path.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+mImageUri)))
            } catch (e: Exception) {
                e.printStackTrace()
                dismissProgressDialog()
                // Clearing the flag lets the user retry after a failure.
                isSavePic = false
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                return
            }

            var pathList: MutableList<String> = ArrayList()

            // Newest path goes first: a cached [a, b] becomes [new, a, b], and an empty list
            // becomes [new].
            pathList = CacheStore.getInstance().getDataList<String>("templates")

            if (pathList.size > 0) {
                pathList.add(0, mImageUri!!)
            }else{
                pathList = ArrayList()
                pathList.add(mImageUri!!)
            }


            CacheStore.getInstance().putDataList("templates", pathList)


            // Removing the task first keeps at most one completion task pending.
            mHandler.removeCallbacks(mSaveDoneTask)
            mHandler.postDelayed(mSaveDoneTask, 2000)


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops mSaveDoneTask if it has not yet run, so it never updates a destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
    }
}
