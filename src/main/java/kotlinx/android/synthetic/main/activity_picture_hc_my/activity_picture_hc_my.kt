package kotlinx.android.synthetic.main.activity_picture_hc_my

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.jp.camera.honeyedface.R

/**
 * Exposes the composition screen's views as Activity properties, with a fresh findViewById on
 * every read.
 */
val Activity.ll_bg: LinearLayout get() = findViewById(R.id.ll_bg)
val Activity.ly_view_unlock_video: LinearLayout get() = findViewById(R.id.ly_view_unlock_video)
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
val Activity.iv_picture: ImageView get() = findViewById(R.id.iv_picture)
/**
 * Typed as Lottie's LottieAnimationView, so the layout must declare that class for this id.
 */
val Activity.iv_composition: LottieAnimationView get() = findViewById(R.id.iv_composition)
val Activity.tv_composition_tip: TextView get() = findViewById(R.id.tv_composition_tip)
val Activity.ly_title_top: LinearLayout get() = findViewById(R.id.ly_title_top)
