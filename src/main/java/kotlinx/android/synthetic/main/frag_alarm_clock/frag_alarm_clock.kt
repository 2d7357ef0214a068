/*
 * Exposes the alarm list fragment's views as Fragment properties, found under the fragment's root
 * view.
 */
package kotlinx.android.synthetic.main.frag_alarm_clock

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jp.camera.honeyedface.R

/**
 * view!! makes each read valid only between onCreateView and onDestroyView; outside that window
 * the root is null and the read throws NullPointerException. After the view is remade, reads find
 * the new views.
 */
val Fragment.tv_normal_alarm_clock_type: TextView get() = view!!.findViewById(R.id.tv_normal_alarm_clock_type)
val Fragment.iv_normal_alarm_clock_type: ImageView get() = view!!.findViewById(R.id.iv_normal_alarm_clock_type)
val Fragment.tv_interval_alarm_clock_type: TextView get() = view!!.findViewById(R.id.tv_interval_alarm_clock_type)
val Fragment.iv_interval_alarm_clock_type: ImageView get() = view!!.findViewById(R.id.iv_interval_alarm_clock_type)
val Fragment.bt_alarm: ImageView get() = view!!.findViewById(R.id.bt_alarm)
val Fragment.rcv_alarm_list: RecyclerView get() = view!!.findViewById(R.id.rcv_alarm_list)
val Fragment.ll_alarm_empty: LinearLayout get() = view!!.findViewById(R.id.ll_alarm_empty)
val Fragment.rl_alarm_clock_top: RelativeLayout get() = view!!.findViewById(R.id.rl_alarm_clock_top)
