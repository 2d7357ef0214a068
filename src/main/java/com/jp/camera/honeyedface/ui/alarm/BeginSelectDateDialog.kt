/*
 * Bottom-anchored date picker with year, month and day pickers, opened with the date passed in.
 * When the year or month changes, the day picker's maximum changes to match, and the "today" label
 * shows only when the chosen date equals the date captured when the dialog was built. On confirm,
 * the chosen date is compared with that captured day. A date that is not earlier goes to the
 * listener; an earlier one shows a toast. The dialog closes on both buttons.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.shawnlin.numberpicker.NumberPicker
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import basekit.ext.toast.support.ToastUtil

class BeginSelectDateDialog(context: Context, val year: Int, val month: Int, val day: Int) : Dialog(context, R.style.dialog_style_alarm) {

    /**
     * Read once at construction, so "today" stays fixed even if the dialog stays open past
     * midnight.
     */
    val calendar= Calendar.getInstance()

    var beginDateSelectYear: NumberPicker? = null
    var beginDateSelectMonth: NumberPicker? = null
    var beginDateSelectDay: NumberPicker? = null


    var beginDateSelectToday: TextView? = null

    /**
     * Year 2024 with month 2 gives a maximum of 29, year 2023 with month 2 gives 28, month 4 gives
     * 30, and month 1 gives 31.
     */
    private fun initFebruaryDays() {
        if (beginDateSelectYear!!.value % 4 == 0 && beginDateSelectMonth?.value == 2) {
            beginDateSelectDay?.maxValue = 29
        } else
            if (beginDateSelectYear!!.value % 4 != 0 && beginDateSelectMonth?.value == 2) {
                beginDateSelectDay?.maxValue = 28
            } else
                when (beginDateSelectMonth?.value) {
                    1,3,5,7,8,10,12 -> beginDateSelectDay?.maxValue = 31
                    4,6,9,11 -> beginDateSelectDay?.maxValue = 30
                }
    }

    private fun initView() {
        beginDateSelectYear = findViewById(R.id.begin_date_select_year)
        beginDateSelectMonth = findViewById(R.id.begin_date_select_month)
        beginDateSelectDay = findViewById(R.id.begin_date_select_day)
        beginDateSelectToday = findViewById<TextView>(R.id.begin_date_select_today)

        findViewById<View>(R.id.btn_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.btn_sure).setOnClickListener(ButtonClickListener())


        // These values are set before any change listener is attached, so no listener fires here.
        // That is why the today-label and day-range updates are called by hand below.
        beginDateSelectYear?.value = year
        beginDateSelectMonth?.value = month
        beginDateSelectDay?.value = day

        updateTodayState()

        initFebruaryDays()

        beginDateSelectYear?.setOnValueChangedListener(NumberPicker.OnValueChangeListener { _, _, _ ->
            updateTodayState()
            initFebruaryDays()
        })
        beginDateSelectMonth?.setOnValueChangedListener(NumberPicker.OnValueChangeListener { _, _, _ ->
            updateTodayState()
            initFebruaryDays()

        })
        beginDateSelectDay?.setOnValueChangedListener(NumberPicker.OnValueChangeListener { _, _, _ -> updateTodayState() })
    }

    private fun updateTodayState() {
        // Calendar.MONTH counts from 0, so 1 is added to compare it with the picker's month, which
        // counts from 1.
        if ((beginDateSelectYear?.value == calendar.get(Calendar.YEAR)) and (beginDateSelectMonth?.value == calendar.get(Calendar.MONTH) + 1) and (beginDateSelectDay?.value == calendar.get(Calendar.DAY_OF_MONTH)))
            beginDateSelectToday?.visibility = View.VISIBLE
        else
            beginDateSelectToday?.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_begin_select_time)
        // Touching outside the dialog and pressing back do nothing, so only the two buttons close
        // it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.apply {
            gravity = Gravity.BOTTOM
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        initView()
    }

    /**
     * 点击按钮
     */
    var listener: OnSelectButtonListener? = null

    interface OnSelectButtonListener {
        /**
         * The month is passed as the picker holds it, counting from 1.
         */
        fun sure(year: Int, month: Int, day: Int)
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_cancel -> {
                    dismiss()
                }
                R.id.btn_sure -> {
                    if (listener != null){

                        // Both dates are built as midnight strings, so only the calendar day is
                        // compared. "2024-3-5 00:00" parses with the two-digit pattern because
                        // numeric fields accept a single digit.
                        val todayText = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)} 00:00"

                        val selectedText = "${beginDateSelectYear?.value}-${beginDateSelectMonth?.value}-${beginDateSelectDay?.value} 00:00"
                        var isMatch = false
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        try {
                            val todayMillis = sdf.parse(todayText).time
                            val selectedMillis = sdf.parse(selectedText).time
                            // With today at 2024-3-5, choosing 2024-3-5 gives equal times and is
                            // accepted, while choosing 2024-3-4 is rejected.
                            isMatch = todayMillis <= selectedMillis
                        } catch (e: ParseException) {
                            // A parse failure leaves isMatch false, so the date is treated as too
                            // early and the toast is shown.
                            e.printStackTrace()
                        }
                        if (isMatch)
                            listener!!.sure(beginDateSelectYear!!.value, beginDateSelectMonth!!.value, beginDateSelectDay!!.value)
                        else
                            ToastUtil.showToastSafe("起始日期不能早于当前日期")
                    }
                    // Dismisses the dialog even when the date was rejected or no listener is set,
                    // so the user must reopen it to choose again.
                    dismiss()
                }
            }
        }
    }
}
