package kotlinx.android.synthetic.main.activity_img_enhance

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jp.camera.honeyedface.R

/**
 * Exposes the image-enhance layout's views as Activity properties, each looked up by id on every
 * access.
 */
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
val Activity.tv_complte_image_enhance_activity: TextView get() = findViewById(R.id.tv_complte_image_enhance_activity)
val Activity.iv_image_enhance_activity: ImageView get() = findViewById(R.id.iv_image_enhance_activity)
val Activity.fl_now: FrameLayout get() = findViewById(R.id.fl_now)
val Activity.fl_txzq: FrameLayout get() = findViewById(R.id.fl_txzq)
/**
 * tv_save and iv_close also exist in sibling packages with the same ids, so whichever import is
 * chosen finds the same view.
 */
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
val Activity.rl: RelativeLayout get() = findViewById(R.id.rl)
val Activity.rl_save: RelativeLayout get() = findViewById(R.id.rl_save)
