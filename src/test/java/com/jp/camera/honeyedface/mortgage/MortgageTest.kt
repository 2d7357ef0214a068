/*
 * Checks the mortgage calculator reached from tab 1 by filling a page's fields, tapping its start
 * button and reading the labels of the result screen that follows. Each test begins with
 * useTestClock and a laid-out host, and reset() runs after it. The three loan pages reuse some
 * view ids, so page() gives back one page's view and fields are looked up inside it. Amounts are
 * typed in units of 10,000, so "100" means 1,000,000.
 */
package com.jp.camera.honeyedface.mortgage

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.follow
import com.jp.camera.honeyedface.idle
import com.jp.camera.honeyedface.layout
import com.jp.camera.honeyedface.remakeView
import com.jp.camera.honeyedface.reset
import com.jp.camera.honeyedface.startMain
import com.jp.camera.honeyedface.tab1Entry
import com.jp.camera.honeyedface.tap
import com.jp.camera.honeyedface.text
import com.jp.camera.honeyedface.useTestClock
import com.jp.camera.honeyedface.ui.mortgage.MortgageHostMYActivity
import com.jp.camera.honeyedface.ui.mortgage.MortgageMYFragment
import com.jp.camera.honeyedface.ui.mortgage.MortgageResultMYActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job M1: the mortgage calculator, opened from tab 1, and its result screen. */
@RunWith(RobolectricTestRunner::class)
class MortgageTest {
    private lateinit var host: MortgageHostMYActivity

    @Before
    fun openCalculator() {
        // useTestClock runs before startMain, ahead of any screen.
        useTestClock()
        host = follow(tab1Entry(startMain(), R.id.home_camera_tv_mortgage), MortgageHostMYActivity::class.java)
        layout(host)
        idle()
    }

    @After
    fun tearDown() = reset()

    /** Opens the page of a header button and gives the page (the three pages reuse some ids). */
    private fun page(button: Int, start: Int): View {
        host.findViewById<View>(button).performClick()
        layout(host)
        idle()
        // The parent of the page's start button stands for the page, so lookups through it find
        // that page's fields rather than a field with the same id on another page.
        return host.findViewById<View>(start).parent as View
    }

    /**
     * tap() presses the start button, and the result activity is then built from the intent the
     * host started.
     */
    private fun calculate(page: View, start: Int): Activity {
        tap(page.findViewById(start))
        return follow(shadowOf(host).nextStartedActivity, MortgageResultMYActivity::class.java)
    }

    /** 100 万 at 4.9 % over 30 years, equal instalments: 5307.27 a month, 910616.19 interest. */
    @Test
    fun businessLoanEqualInstalments() {
        // 100 at 4.9 % over 30 years means 1,000,000 repaid over 30 × 12 = 360 months at a monthly
        // rate of 0.049 / 12.
        host.findViewById<EditText>(R.id.et_amount).setText("100")
        host.findViewById<EditText>(R.id.et_interest).setText("4.9")
        host.findViewById<EditText>(R.id.et_deadline).setText("30")
        // The first page is the one shown at start, so its fields and start button are looked up
        // from the whole window.
        val result = calculate(host.window.decorView, R.id.bt_start_1)
        assertEquals("还款月数：360月", text(result, R.id.tv_months))
        assertEquals("首月月供：5307.27元", text(result, R.id.tv_first_month))
        assertEquals("支付利息：910616.19元", text(result, R.id.tv_total_interest))
        // The total is 1,000,000 + 910,616.19, not 5307.27 × 360 = 1,910,617.20, so it comes from
        // the unrounded instalment.
        assertEquals("还款总额：1910616.19元", text(result, R.id.tv_total_repay))
    }

    @Test
    fun emptyAmountIsRefused() {
        // With no amount typed the button only toasts, and no result screen is started.
        tap(host.findViewById(R.id.bt_start_1))
        assertEquals("请输入贷款金额！", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    /** The calculator's view made again (the fragment kept) still has its three pages. */
    @Test
    fun threePagesAfterTheViewIsMadeAgain() {
        // Only the fragment's view is made again; the three pages must come back although the
        // fragment was kept.
        remakeView(host.supportFragmentManager.fragments.single { it is MortgageMYFragment })
        idle()
        assertEquals(3, host.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    /** A fund loan at 0 %: 36 万 over 30 years is 1000 a month, with no interest. */
    @Test
    fun zeroRateInstalmentIsThePrincipalOverTheMonths() {
        val page = page(R.id.mor_btn_provident_fund, R.id.bt_start_2)
        page.findViewById<EditText>(R.id.et_loan_amount).setText("36")
        page.findViewById<EditText>(R.id.et_loan_interest).setText("0")
        // At 0 %, 360,000 / 360 months gives 1000.00 a month, and the total equals the principal.
        page.findViewById<EditText>(R.id.et_loan_deadline).setText("30")
        val result = calculate(page, R.id.bt_start_2)
        assertEquals("首月月供：1000.00元", text(result, R.id.tv_first_month))
        assertEquals("支付利息：0.00元", text(result, R.id.tv_total_interest))
        assertEquals("还款总额：360000.00元", text(result, R.id.tv_total_repay))
    }

    /**
     * Combined, equal principal: 50 万 business at 4.9 % and 30 万 fund at 3.25 % over 20 years. First month
     * 500000/240 + 500000·0.049/12 + 300000/240 + 300000·0.0325/12 = 6187.50; interest (2041.67 + 812.50)·120.5.
     */
    @Test
    fun combinedLoanEqualPrincipalAddsBothParts() {
        val page = page(R.id.mor_btn_combination, R.id.bt_start_3)
        page.findViewById<EditText>(R.id.et_loan_business).setText("50")
        page.findViewById<EditText>(R.id.et_loan_interest_business).setText("4.9")
        page.findViewById<EditText>(R.id.et_loan_fund).setText("30")
        page.findViewById<EditText>(R.id.et_loan_interest_fund).setText("3.25")
        page.findViewById<EditText>(R.id.et_deadline_combination).setText("20")
        // rb_one is chosen before calculating, which gives the equal-principal figures checked
        // below.
        page.findViewById<View>(R.id.rb_one).performClick()
        val result = calculate(page, R.id.bt_start_3)
        // The total loan is the two parts added: (50 + 30) × 10,000 = 800,000.
        assertEquals("贷款总额：800000.00元", text(result, R.id.tv_total_loan))
        assertEquals("首月月供：6187.50元", text(result, R.id.tv_first_month))
        // The factor 120.5 is (240 + 1) / 2, the average number of months each principal share
        // bears interest over 240 months.
        assertEquals("支付利息：343927.08元", text(result, R.id.tv_total_interest))
    }
}
