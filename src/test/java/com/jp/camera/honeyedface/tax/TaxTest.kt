/*
 * Drives the tax tab of the main screen under Robolectric: each test opens the tab, fills fields,
 * taps buttons and reads the texts shown. Robolectric only records the activities the screen
 * starts and does not run them, so each picker or result screen is built from its recorded intent
 * with follow. A picker's answer is handed back to the main screen by hand through receiveResult.
 * The expected amounts are worked by hand from the city's rates, the 5000 threshold and the chosen
 * deductions.
 */
package com.jp.camera.honeyedface.tax

import android.app.Activity
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.follow
import com.jp.camera.honeyedface.idle
import com.jp.camera.honeyedface.layout
import com.jp.camera.honeyedface.remakeView
import com.jp.camera.honeyedface.reset
import com.jp.camera.honeyedface.startMain
import com.jp.camera.honeyedface.tap
import com.jp.camera.honeyedface.text
import com.jp.camera.honeyedface.ui.MainActivity
import com.jp.camera.honeyedface.useTestClock
import com.jp.camera.honeyedface.ui.tax.ATSelectCityActivity
import com.jp.camera.honeyedface.ui.tax.ATSelectItemActivity
import com.jp.camera.honeyedface.ui.tax.ATTaxAwardsResultActivity
import com.jp.camera.honeyedface.ui.tax.ATTaxSalaryResultActivity
import com.jp.camera.honeyedface.ui.tax.TaxFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs T1–T4: the tax tab of the main screen, its pickers and its two result screens. */
@RunWith(RobolectricTestRunner::class)
class TaxTest {
    private lateinit var main: MainActivity

    @Before
    fun openTaxTab() {
        useTestClock()
        main = startMain()
        // The tab's views must be laid out and pending main-thread work run before the tests look
        // them up.
        tap(main.findViewById(R.id.ll_four))
        layout(main)
        idle()
    }

    @After
    fun tearDown() = reset()

    /**
     * Fields are looked up on the main activity, which holds the tax fragment's views.
     */
    private fun field(id: Int) = main.findViewById<EditText>(id)

    /** T3 + T4 + T1: Guangzhou's rates, two deductions (3000), salary 20000, worked by hand. */
    @Test
    fun salaryWithCityAndDeductions() {
        tap(main.findViewById(R.id.tv_select_location))
        // The picker was started for a result, so its request is taken from the shadow and its
        // answer fed back by hand two lines down.
        val cityRequest = shadowOf(main).nextStartedActivityForResult
        val cities = follow(cityRequest.intent, ATSelectCityActivity::class.java)
        val list = cities.findViewById<ListView>(R.id.listview)
        list.performItemClick(null, 3, 3) // header, 北京, 上海, 广州
        // The picker's own result code and intent are forwarded, so the main screen sees exactly
        // what the picker set.
        shadowOf(main).receiveResult(cityRequest.intent, shadowOf(cities).resultCode, shadowOf(cities).resultIntent)
        idle()
        assertEquals("广州", text(main, R.id.tv_select_location))
        val rates = listOf(R.id.et_personal_pension, R.id.et_unit_pension, R.id.et_personal_treatment, R.id.et_unit_treatment,
            R.id.et_personal_unemployment, R.id.et_unit_unemployment, R.id.et_personal_injury, R.id.et_unit_injury,
            R.id.et_personal_fertility, R.id.et_unit_fertility, R.id.et_personal_provident_fund, R.id.et_unit_provident_fund)
        // Personal rates sum 8+2+0.2+0+0+5 = 15.2 and unit rates 14+5.5+0.32+0.2+0.85+5 = 25.87,
        // the shares checked on the result screen below.
        assertEquals(listOf("8", "14", "2", "5.5", "0.2", "0.32", "0", "0.2", "0", "0.85", "5", "5"), rates.map { field(it).text.toString() })

        tap(main.findViewById(R.id.tv_select_item))
        val itemRequest = shadowOf(main).nextStartedActivityForResult
        val items = follow(itemRequest.intent, ATSelectItemActivity::class.java)
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so the picker
        // is laid out before its rows are clicked.
        layout(items)
        val rows = items.findViewById<RecyclerView>(R.id.rcv_special_item)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // 子女教育 1000
        layout(items)
        rows.findViewHolderForAdapterPosition(5)!!.itemView.performClick() // 赡养老人 2000
        // Leaving with back is what sets the picker's result here; the count of 2 is read from
        // that recorded intent next.
        items.onBackPressed()
        assertEquals(2, shadowOf(items).resultIntent.getIntExtra("count", 0))
        // RESULT_OK is passed here rather than the picker's own result code.
        shadowOf(main).receiveResult(itemRequest.intent, Activity.RESULT_OK, shadowOf(items).resultIntent)
        idle()
        // The label counts the two picks and sums their amounts: 1000 + 2000 = 3000.
        assertEquals("2项(3000元)", text(main, R.id.tv_select_item))

        field(R.id.et_tax_before_salary).setText("20000")
        tap(main.findViewById(R.id.bt_start_1))
        // The calculation starts its result screen plainly, not for a result, so
        // nextStartedActivity is read.
        val result = follow(shadowOf(main).nextStartedActivity, ATTaxSalaryResultActivity::class.java)
        // personal 15.2 % = 3040, unit 25.87 % = 5174, taxable 20000-3040-5000-3000 = 8960 -> 10 % - 210 = 686
        assertEquals("个人缴纳五险一金：3040.00元", text(result, R.id.tv_personal))
        assertEquals("单位缴纳五险一金：5174.00元", text(result, R.id.tv_unit))
        assertEquals("个人所得税：686.00元", text(result, R.id.tv_tax))
        // After-tax pay is 20000 - 3040 - 686 = 16274; the unit share is not taken off the salary.
        assertEquals("税后工资：16274.00元", text(result, R.id.tv_income))
    }

    /** T3 after the tab's view is made again (the fragment kept): the chosen city shows on the page in view. */
    @Test
    fun cityShownAfterTheViewIsMadeAgain() {
        // single throws unless the main screen holds exactly one TaxFragment.
        remakeView(main.supportFragmentManager.fragments.single { it is TaxFragment })
        layout(main)
        idle()
        tap(main.findViewById(R.id.tv_select_location))
        val cityRequest = shadowOf(main).nextStartedActivityForResult
        val cities = follow(cityRequest.intent, ATSelectCityActivity::class.java)
        cities.findViewById<ListView>(R.id.listview).performItemClick(null, 3, 3)
        shadowOf(main).receiveResult(cityRequest.intent, shadowOf(cities).resultCode, shadowOf(cities).resultIntent)
        idle()
        assertEquals("广州", text(main, R.id.tv_select_location))
    }

    /** T1 zero-tax case (no city, no deductions, 5000 is the threshold) and T4's input toasts. */
    @Test
    fun zeroTaxAndBadSalary() {
        // With the salary empty, the button only gives a toast; a non-numeric value such as "12a"
        // gives a different one.
        tap(main.findViewById(R.id.bt_start_1))
        assertEquals("请输入税前工资！", ShadowToast.getTextOfLatestToast())
        field(R.id.et_tax_before_salary).setText("12a")
        tap(main.findViewById(R.id.bt_start_1))
        assertEquals("输入的数字不合法！", ShadowToast.getTextOfLatestToast())
        // 5000 - 0 insurance - 5000 threshold leaves 0 taxable, so the pay stays whole.
        field(R.id.et_tax_before_salary).setText("5000")
        tap(main.findViewById(R.id.bt_start_1))
        val result = follow(shadowOf(main).nextStartedActivity, ATTaxSalaryResultActivity::class.java)
        assertEquals("个人所得税：0.00元", text(result, R.id.tv_tax))
        assertEquals("税后工资：5000.00元", text(result, R.id.tv_income))
    }

    /**
     * T2: bonus 36000 with a month salary of 8000: 36000 / 12 = 3000 -> 3 %, tax 1080. A month salary of 3000
     * leaves 2000 of the 5000 threshold, taken off the bonus: 34000 -> 1020.
     */
    @Test
    fun yearEndBonus() {
        // tax_btn_two switches the tab to the bonus form; the bonus stays 36000 for both salary
        // cases.
        tap(main.findViewById(R.id.tax_btn_two))
        field(R.id.et_year_award).setText("36000")
        // Each case gets its own result screen; the after-tax bonus is 36000 minus the tax, 34920
        // and 34980.
        for ((salary, tax, income) in listOf(Triple("8000", "1080.00", "34920.00"), Triple("3000", "1020.00", "34980.00"))) {
            // The same field is overwritten, so the second pass uses 3000 with the bonus
            // unchanged.
            field(R.id.et_current_month_salary).setText(salary)
            tap(main.findViewById(R.id.bt_start_2))
            val result = follow(shadowOf(main).nextStartedActivity, ATTaxAwardsResultActivity::class.java)
            assertEquals("年终奖个税：${tax}元", text(result, R.id.tv_tax))
            assertEquals("税后年终奖：${income}元", text(result, R.id.tv_income))
        }
    }
}
