/*
 * Queries the media store for image file paths sorted by date added, newest first, and lists them
 * in a grid. Glide loads each cell. Tapping a cell returns its path and closes the screen.
 */
package com.jp.camera.honeyedface.ui.translate

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYTitleBarActivity

/**
 * Picks one picture from the device's images, newest first. The tapped picture's path goes back
 * with result code 701 under "photos".
 */
class MYPhotoAlbumActivity : MYTitleBarActivity() {

    private val photos = ArrayList<String>()
    /**
     * The adapter reads the photos list directly, so it only shows new paths after
     * notifyDataSetChanged.
     */
    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int = photos.size

        override fun getItem(position: Int): Any = photos[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled cell is reused as is; a new cell gets a height of a third of the screen
            // width and cropped scaling.
            val image = convertView as ImageView? ?: ImageView(parent.context).apply {
                layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.displayMetrics.widthPixels / 3)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            // Glide is tied to this activity, so its loads stop with the activity.
            Glide.with(this@MYPhotoAlbumActivity).load(photos[position]).into(image)
            return image
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_photo_album_my

    override fun initV(savedInstanceState: Bundle?) {
        super.initV(savedInstanceState)
        findViewById<GridView>(R.id.gv_photos).adapter = adapter
        findViewById<GridView>(R.id.gv_photos).setOnItemClickListener { _, _, position, _ ->
            setResult(701, Intent().putExtra("photos", photos[position]))
            finish()
        }
    }

    override fun initD() {
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) {
                // Column 0 is the only projected column, the file path.
                photos.add(it.getString(0))
            }
        }
        adapter.notifyDataSetChanged()
    }
}
