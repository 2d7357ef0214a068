/*
 * Exposes the mortgage fragment's pager, title bar and three loan-type buttons as Fragment
 * properties read from its root view.
 */
package kotlinx.android.synthetic.main.fragment_mortgage_my

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jp.camera.honeyedface.R

/**
 * Like the other Fragment properties, a read throws when the fragment has no view.
 */
val Fragment.viewPager: ViewPager get() = view!!.findViewById(R.id.viewPager)
val Fragment.rl_top: RelativeLayout get() = view!!.findViewById(R.id.rl_top)
val Fragment.tv_title: TextView get() = view!!.findViewById(R.id.tv_title)
val Fragment.mor_btn_business: TextView get() = view!!.findViewById(R.id.mor_btn_business)
val Fragment.mor_btn_provident_fund: TextView get() = view!!.findViewById(R.id.mor_btn_provident_fund)
val Fragment.mor_btn_combination: TextView get() = view!!.findViewById(R.id.mor_btn_combination)
