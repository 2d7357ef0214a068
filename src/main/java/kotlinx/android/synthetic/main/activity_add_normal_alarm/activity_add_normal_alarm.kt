package kotlinx.android.synthetic.main.activity_add_normal_alarm

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.shawnlin.numberpicker.NumberPicker

/**
 * Gives each view of the add-alarm layout as an Activity property that calls findViewById on every
 * read, so nothing is cached and a read before setContentView finds no view.
 */
val Activity.add_normal_alarm_shake_switch: TextView get() = findViewById(R.id.add_normal_alarm_shake_switch)
val Activity.add_normal_alarm_days_holder: LinearLayout get() = findViewById(R.id.add_normal_alarm_days_holder)
val Activity.add_normal_alarm_time_tip: TextView get() = findViewById(R.id.add_normal_alarm_time_tip)
/**
 * The hour and minute pickers are the NumberPicker of the com.shawnlin library, not
 * android.widget.NumberPicker.
 */
val Activity.add_normal_alarm_picker_hours: NumberPicker get() = findViewById(R.id.add_normal_alarm_picker_hours)
val Activity.add_normal_alarm_picker_minutes: NumberPicker get() = findViewById(R.id.add_normal_alarm_picker_minutes)
val Activity.add_normal_alarm_name: TextView get() = findViewById(R.id.add_normal_alarm_name)
val Activity.add_normal_alarm_top: RelativeLayout get() = findViewById(R.id.add_normal_alarm_top)
val Activity.add_normal_alarm_back: ImageView get() = findViewById(R.id.add_normal_alarm_back)
val Activity.add_normal_alarm_explain_tip: TextView get() = findViewById(R.id.add_normal_alarm_explain_tip)
val Activity.add_normal_alarm_add: TextView get() = findViewById(R.id.add_normal_alarm_add)
/**
 * Each property extends any Activity, so it compiles in every screen but only finds its view where
 * this layout is set.
 */
val Activity.ll_add_normal_alarm: LinearLayout get() = findViewById(R.id.ll_add_normal_alarm)
