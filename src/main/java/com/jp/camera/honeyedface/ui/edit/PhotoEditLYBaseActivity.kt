/*
 * Provides one photo-editing screen that runs in one of three modes (text, sticker or brush),
 * chosen by the "edit_type" intent extra. initV reads the extras, shows only that mode's canvas
 * view and bottom panel, and wires that panel's list and controls to the canvas. Text and brush
 * modes share the colorDatas list, whose isSelect flags mark the chosen color; stickers come from
 * stickerDatas. Saving asks the active canvas for its result bitmap, writes it with ImageSaver,
 * announces the file to the media scanner and closes the screen.
 */
package com.jp.camera.honeyedface.ui.edit

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_photo_edit_ly.*
import common.utils.PrefsStore
import com.common.base.ui.util.StatusBarHelper
import com.app.utils.view.helper.ImageSaver
import appcore.support.base.common.utils.ClickEventHelper
import org.jetbrains.anko.sdk27.coroutines.onSeekBarChangeListener
import basekit.ext.toast.support.ToastUtil

/**
 * The crop_view, sticker_view and draw_paint_view canvases share the same layout; only the one
 * matching edit_type is made visible, and save() reads from that same one.
 */
class PhotoEditLYBaseActivity:MYBaseActivity() {
    /**
     * Mode selector: 1 is text, 2 is sticker, 3 is brush. Any other value matches no branch in
     * initV or save(), so no panel is set up and saving does nothing.
     */
    var edit_type = 1
    /**
     * Image location string from the "imageUri" extra, handed unchanged to the active canvas's
     * setImgUris.
     */
    var iamgeUris: String = ""
    /**
     * Palette for text and brush modes. The init block below marks only the first of its 18
     * entries as selected, so a single entry starts highlighted.
     */
    var colorDatas: MutableList<TextColorBean> = ArrayList()

    init {
        colorDatas.add(TextColorBean(true,"#ffffff"))
        colorDatas.add(TextColorBean(false,"#FF9C8D"))
        colorDatas.add(TextColorBean(false,"#FF7C4A"))
        colorDatas.add(TextColorBean(false,"#71C297"))
        colorDatas.add(TextColorBean(false,"#5FCAF9"))
        colorDatas.add(TextColorBean(false,"#BF87A7"))
        colorDatas.add(TextColorBean(false,"#C3528C"))
        colorDatas.add(TextColorBean(false,"#008EC7"))
        colorDatas.add(TextColorBean(false,"#7BB7D2"))
        colorDatas.add(TextColorBean(false,"#FF9E6B"))
        colorDatas.add(TextColorBean(false,"#6CC5BD"))
        colorDatas.add(TextColorBean(false,"#DFB9CB"))
        colorDatas.add(TextColorBean(false,"#FFC7A6"))
        colorDatas.add(TextColorBean(false,"#D2A351"))
        colorDatas.add(TextColorBean(false,"#ABE5E5"))
        colorDatas.add(TextColorBean(false,"#F0E8D6"))
        colorDatas.add(TextColorBean(false,"#007E81"))
        colorDatas.add(TextColorBean(false,"#7B83D2"))
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_photo_edit_ly
    }

    /**
     * Called with the layout already set, so the synthetic view references below resolve. All
     * wiring happens here; initD is empty.
     */
    override fun initV(savedInstanceState: Bundle?) {
        StatusBarHelper.applyStatusBarPadding(this,rl_top)
        StatusBarHelper.setTransparentStatusBar(this)
        // Defaults to 1, so a launch without the extra opens text mode.
        edit_type = intent.getIntExtra("edit_type",1)
        iamgeUris = intent.getStringExtra("imageUri")

        // throttleFirst lets the first tap through and drops later ones for two seconds. For
        // example, taps at 0 s, 1 s and 2.5 s run save() at 0 s and 2.5 s only, so a double tap
        // cannot save twice.
        RxView.clicks(tv_save)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                ClickEventHelper.handleClick(object : ClickEventHelper.EventClickListener {
                    //声明实现类
                    override fun onEventClick() {
                        save()
                    }
                }, it)
            }

        // Confirm button. It acts only in text mode, and empty input is ignored, so the canvas
        // keeps its current text.
        RxView.clicks(iv_sure)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                ClickEventHelper.handleClick(object : ClickEventHelper.EventClickListener {
                    //声明实现类
                    override fun onEventClick() {
                        if (edit_type == 1){
                            val str = et_text_content.text.toString()
                            if (str.isNotEmpty()){
                                crop_view.setText(str)
                            }
                        }
                    }
                }, it)
            }

        // Clear button. Like confirm, it acts only in text mode, and only while the input field
        // holds text; with an empty field, the canvas is not cleared.
        RxView.clicks(iv_clear)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                ClickEventHelper.handleClick(object : ClickEventHelper.EventClickListener {
                    //声明实现类
                    override fun onEventClick() {
                        if (edit_type == 1){
                            val str = et_text_content.text.toString()
                            if (str.isNotEmpty()){
                                crop_view.clearAll()
                            }
                        }
                    }
                }, it)
            }

        iv_back.setOnClickListener {
            finish()
        }

        // Each branch sets all six panel and canvas views explicitly, so exactly one canvas and
        // its matching bottom bar are shown.
        when(edit_type){
            1 -> {
                rl_bottom_1.visibility = View.VISIBLE
                crop_view.visibility = View.VISIBLE

                sticker_view.visibility = View.GONE
                rl_bottom_2.visibility = View.GONE

                draw_paint_view.visibility = View.GONE
                rl_bottom_3.visibility = View.GONE

                tv_title.text = "文字"

                // Deferred with post so the canvas gets its mode and image after initV returns and
                // the view has gone through layout, not while it is still unmeasured.
                crop_view.post {
                    crop_view.setEditType(edit_type)
                    crop_view.setImgUris(iamgeUris)
                }

                val layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = RecyclerView.HORIZONTAL
                recycler_view.layoutManager = layoutManager
                val mAdapter = MYTextColorSelectAdapter()
                recycler_view.adapter = mAdapter
                // Single-selection logic over the shared colorDatas. Tapping index 3 while index 0
                // is selected clears every flag, sets index 3, passes "#71C297" to the canvas and
                // redraws the whole list. Tapping the already-selected entry does nothing.
                mAdapter.setOnItemClickListener { adapter, view, position ->
                    val item = adapter.data[position] as TextColorBean
                    if (!item.isSelect!!){
                        adapter.data.forEach { ite ->
                            (ite as TextColorBean).isSelect = false
                        }
                        item.isSelect = true
                        crop_view.setTextColor(item.colorStr)
                        adapter.notifyDataSetChanged()
                    }
                }
                // Hands colorDatas itself to the adapter, so the flag changes above act on this
                // activity's list.
                mAdapter.setNewInstance(colorDatas)
            }
            2 -> {
                rl_bottom_1.visibility = View.GONE
                crop_view.visibility = View.GONE

                sticker_view.visibility = View.VISIBLE
                rl_bottom_2.visibility = View.VISIBLE

                draw_paint_view.visibility = View.GONE
                rl_bottom_3.visibility = View.GONE

                tv_title.text = "贴纸"

                sticker_view.post {
                    sticker_view.setImgUris(iamgeUris)
                }

                val layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = RecyclerView.HORIZONTAL
                recycler_view2.layoutManager = layoutManager
                val mAdapter = MYStickerSelectAdapter()
                recycler_view2.adapter = mAdapter

                // Stickers 7 to 12 are each recorded with PrefsStore.trackSticker and given a true
                // flag in PrefsStore under their name before being added. Stickers 1 to 6 fall to
                // the else branch and are added without recording.
                mAdapter.setOnItemClickListener { adapter, view, position ->
                    when(val info = adapter.data[position] as Int){
                        R.mipmap.sticker_10 -> {
                            PrefsStore.trackSticker("sticker_10")
                            PrefsStore.put("sticker_10",true)
                            addSticker(info)
                        }
                        R.mipmap.sticker_11 -> {
                            PrefsStore.trackSticker("sticker_11")
                            PrefsStore.put("sticker_11",true)
                            addSticker(info)
                        }
                        R.mipmap.sticker_12 -> {
                            PrefsStore.trackSticker("sticker_12")
                            PrefsStore.put("sticker_12",true)
                            addSticker(info)
                        }

                        R.mipmap.sticker_7 -> {
                            PrefsStore.trackSticker("sticker_7")
                            PrefsStore.put("sticker_7",true)
                            addSticker(info)
                        }
                        R.mipmap.sticker_8 -> {
                            PrefsStore.trackSticker("sticker_8")
                            PrefsStore.put("sticker_8",true)
                            addSticker(info)
                        }
                        R.mipmap.sticker_9 -> {
                            PrefsStore.trackSticker("sticker_9")
                            PrefsStore.put("sticker_9",true)
                            addSticker(info)
                        }

                        else -> addSticker(info)
                    }
                }
                // The adapter items are drawable resource ids, which is why the click handler
                // casts each one to Int and compares it with R.mipmap values.
                mAdapter.setNewInstance(stickerDatas)
            }
            3 -> {
                rl_bottom_1.visibility = View.GONE
                crop_view.visibility = View.GONE

                sticker_view.visibility = View.GONE
                rl_bottom_2.visibility = View.GONE

                draw_paint_view.visibility = View.VISIBLE
                rl_bottom_3.visibility = View.VISIBLE

                tv_title.text = "画笔"

                draw_paint_view.post {
                    draw_paint_view.setImgUris(iamgeUris)
                }

                // The raw SeekBar progress goes straight to the stroke width with no scaling.
                seekbar.onSeekBarChangeListener {
                    onProgressChanged { _, p, _ ->
                        draw_paint_view.setStrokeWidth(p)
                    }
                }

                // The label text acts as the mode flag: each tap switches eraser mode on or off
                // and swaps the label. A label matching neither string does nothing.
                tv_eraser.setOnClickListener {
                    if (tv_eraser.text == "擦除"){
                        draw_paint_view.setEraser()
                        tv_eraser.text = "退出擦除"
                    }else if(tv_eraser.text == "退出擦除"){
                        draw_paint_view.setUnEraser()
                        tv_eraser.text = "擦除"
                    }
                }

                // A horizontal grid with two spans lays the 18 palette colors out as two rows of
                // nine columns, scrolling sideways.
                val layoutManager = GridLayoutManager(this, 2)//创建布局管理
                layoutManager.orientation = RecyclerView.HORIZONTAL
                recycler_view3.layoutManager = layoutManager
                val mAdapter = MYDrawPaintSelectAdapter()
                recycler_view3.adapter = mAdapter

                // Same single-selection rule as the text palette, but the chosen color goes to the
                // brush canvas.
                mAdapter.setOnItemClickListener { adapter, view, position ->
                    val item = adapter.data[position] as TextColorBean
                    if (!item.isSelect!!){
                        adapter.data.forEach { ite ->
                            (ite as TextColorBean).isSelect = false
                        }
                        item.isSelect = true
                        draw_paint_view.setTextColor(item.colorStr)
                        adapter.notifyDataSetChanged()
                    }
                }

                mAdapter.setNewInstance(colorDatas)
            }
        }
    }

    override fun initD() {
    }

    /**
     * Drawable ids of the twelve stickers, in display order.
     */
    var stickerDatas: MutableList<Int> = ArrayList()

    /**
     * Must stay below the stickerDatas declaration, because Kotlin runs initializers and init
     * blocks in source order and the list must exist before it is filled.
     */
    init {
        stickerDatas.add(R.mipmap.sticker_1)
        stickerDatas.add(R.mipmap.sticker_2)
        stickerDatas.add(R.mipmap.sticker_3)
        stickerDatas.add(R.mipmap.sticker_4)
        stickerDatas.add(R.mipmap.sticker_5)
        stickerDatas.add(R.mipmap.sticker_6)
        stickerDatas.add(R.mipmap.sticker_7)
        stickerDatas.add(R.mipmap.sticker_8)
        stickerDatas.add(R.mipmap.sticker_9)
        stickerDatas.add(R.mipmap.sticker_10)
        stickerDatas.add(R.mipmap.sticker_11)
        stickerDatas.add(R.mipmap.sticker_12)
    }

    /**
     * addResouceId reports whether the sticker was accepted. On false, a limit message is shown
     * and nothing else changes.
     */
    private fun addSticker(id: Int) {
        if (!sticker_view.addResouceId(id)) {
            ToastUtil.showToast("最多添加10张贴图")
        }
    }

    /**
     * Each mode reads cropBitmap from its own canvas. If that is null, a failure toast is shown
     * and the screen stays open so the user can retry.
     */
    private fun save(){
        if(edit_type == 1){
            val bitmap = crop_view.cropBitmap
            bitmap?.let {
                saveBitmapAlbum(it)
                // Recycled only after saveBitmapAlbum returns, since a recycled bitmap can no
                // longer be written out. The canvas is then released and the activity finishes, so
                // nothing uses them again.
                bitmap.recycle()
                crop_view.recycle()
                ToastUtil.showToast("保存成功")
                finish()
            }?: run {
                ToastUtil.showToast("保存失败了")
            }
        }else if(edit_type == 2){
            val bitmap = sticker_view.cropBitmap
            bitmap?.let {
                saveBitmapAlbum(it)
                bitmap.recycle()
                sticker_view.recycle()
                ToastUtil.showToast("保存成功")
                finish()
            }?: run {
                ToastUtil.showToast("保存失败了")
            }
        }else if(edit_type == 3){
            val bitmap = draw_paint_view.cropBitmap
            bitmap?.let {
                saveBitmapAlbum(it)
                bitmap.recycle()
                draw_paint_view.recycle()
                ToastUtil.showToast("保存成功")
                finish()
            }?: run {
                ToastUtil.showToast("保存失败了")
            }
        }
    }

    /**
     * ImageSaver writes the file and returns its path. The broadcast then asks the media scanner
     * to index that path so galleries can find it.
     */
    private fun saveBitmapAlbum(bitmap: Bitmap){
        val savedPath:String = ImageSaver.saveImage(bitmap,this)
        try {
            // A failing broadcast is only logged. The image file has already been written by then,
            // so save() still reports success.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$savedPath")))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
