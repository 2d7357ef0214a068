/*
 * Opens the system picker for several images as soon as data setup runs, copies each returned
 * picture into the cache and starts PuzzleMYActivity with the list of copy paths. It finishes on
 * every return, so it never stays on screen.
 */
package com.jp.camera.honeyedface.ui.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

/**
 * 选择多张图片拼成长图：选好后交给PuzzleMYActivity
 */
class ChoosePictureMYActivity : MYBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_pick_picture_my
    }

    override fun initV(savedInstanceState: Bundle?) {
    }

    override fun initD() {
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(pick, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val paths = ArrayList<String>()
        val clip = data?.clipData
        // Several picks arrive in clipData; a single pick may come only as data.
        if (clip != null) {
            for (i in 0 until clip.itemCount) {
                copyPictureToCache(this, clip.getItemAt(i).uri)?.let { paths.add(it) }
            }
        } else {
            data?.data?.let { uri -> copyPictureToCache(this, uri)?.let { paths.add(it) } }
        }
        // A cancel, or a result with no readable picture, just closes.
        if (resultCode == Activity.RESULT_OK && paths.isNotEmpty()) {
            startActivity(Intent(this, PuzzleMYActivity::class.java).putStringArrayListExtra("imageUriList", paths))
        }
        finish()
    }
}
