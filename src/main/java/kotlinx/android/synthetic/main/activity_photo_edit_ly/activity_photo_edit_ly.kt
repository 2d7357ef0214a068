/*
 * Exposes the photo-edit layout's views, including the app's own crop, sticker and drawing views,
 * as Activity properties. Every read searches the view tree again, so code that touches a view
 * many times can keep it in a local value.
 */
package kotlinx.android.synthetic.main.activity_photo_edit_ly

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.edit.DrawPaintView
import com.jp.camera.honeyedface.ui.edit.StickerView
import com.jp.camera.honeyedface.ui.edit.TextCropView

val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
val Activity.iv_sure: ImageView get() = findViewById(R.id.iv_sure)
val Activity.iv_clear: ImageView get() = findViewById(R.id.iv_clear)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.et_text_content: EditText get() = findViewById(R.id.et_text_content)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.rl_bottom_1: RelativeLayout get() = findViewById(R.id.rl_bottom_1)
val Activity.rl_bottom_2: RelativeLayout get() = findViewById(R.id.rl_bottom_2)
val Activity.rl_bottom_3: RelativeLayout get() = findViewById(R.id.rl_bottom_3)
/**
 * TextCropView, StickerView and DrawPaintView are app classes; the declared type must match the
 * class the layout uses for that id, or the read fails with a ClassCastException.
 */
val Activity.crop_view: TextCropView get() = findViewById(R.id.crop_view)
val Activity.sticker_view: StickerView get() = findViewById(R.id.sticker_view)
val Activity.draw_paint_view: DrawPaintView get() = findViewById(R.id.draw_paint_view)
/**
 * The three RecyclerViews share one layout and are told apart only by their ids.
 */
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.recycler_view2: RecyclerView get() = findViewById(R.id.recycler_view2)
val Activity.recycler_view3: RecyclerView get() = findViewById(R.id.recycler_view3)
val Activity.seekbar: SeekBar get() = findViewById(R.id.seekbar)
val Activity.tv_eraser: TextView get() = findViewById(R.id.tv_eraser)
