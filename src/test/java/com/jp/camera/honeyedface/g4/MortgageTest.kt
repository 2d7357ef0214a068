package com.jp.camera.honeyedface.g4

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.g4.G4Support.follow
import com.jp.camera.honeyedface.g4.G4Support.layout
import com.jp.camera.honeyedface.g4.G4Support.tap
import com.jp.camera.honeyedface.g4.G4Support.text
import com.jp.camera.honeyedface.ui.mortgage.Mortgage
import com.jp.camera.honeyedface.ui.mortgage.MortgageHostMYActivity
import com.jp.camera.honeyedface.ui.mortgage.MortgageResultMYActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job M1: the mortgage calculator, opened from tab 1, and its result screen. */
@RunWith(RobolectricTestRunner::class)
class MortgageTest {
    private lateinit var host: Activity

    @Before
    fun openCalculator() {
        G4Support.useTestClock()
        val main = G4Support.startMain()
        host = follow(G4Support.tab1Entry(main, R.id.home_camera_tv_mortgage), MortgageHostMYActivity::class.java)
        layout(host)
        G4Support.idle()
    }

    @After
    fun reset() = G4Support.reset()

    /** 100 万 at 4.9 % over 30 years, equal instalments: 5307.27 a month, 910616.19 interest. */
    @Test
    fun businessLoanEqualInstalments() {
        host.findViewById<EditText>(R.id.et_amount).setText("100")
        host.findViewById<EditText>(R.id.et_interest).setText("4.9")
        host.findViewById<EditText>(R.id.et_deadline).setText("30")
        tap(host.findViewById(R.id.bt_start_1))
        val result = follow(shadowOf(host).nextStartedActivity, MortgageResultMYActivity::class.java)
        assertEquals("还款月数：360月", text(result, R.id.tv_months))
        assertEquals("首月月供：5307.27元", text(result, R.id.tv_first_month))
        assertEquals("支付利息：910616.19元", text(result, R.id.tv_total_interest))
        assertEquals("还款总额：1910616.19元", text(result, R.id.tv_total_repay))
    }

    @Test
    fun emptyAmountIsRefused() {
        tap(host.findViewById(R.id.bt_start_1))
        assertEquals("请输入贷款金额！", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    /** Equal principal: 1e6/360 + 1e6·0.049/12 = 6861.11 first, 2777.78 + its interest = 2789.12 last. */
    @Test
    fun equalPrincipalFirstAndLastMonth() {
        val rows = MortgageResultMYActivity.schedule(100.0, 4.9, 360, true)
        assertEquals(6861.11, rows.first().monthlyPayment * 10000, 0.005)
        assertEquals(2789.12, rows.last().monthlyPayment * 10000, 0.005)
        assertEquals(0.0, rows.last().remainingLoan, 1e-9)
    }

    /** Combined: 50 万 business at 4.9 % (3272.22) plus 30 万 fund at 3.25 % (1701.59) over 20 years. */
    @Test
    fun combinedLoanAddsBothParts() {
        val intent = Intent(host, MortgageResultMYActivity::class.java)
            .putExtra("mortgage", Mortgage("等额本息", "50", "4.9", "30", "3.25", "20"))
        val result = Robolectric.buildActivity(MortgageResultMYActivity::class.java, intent).setup().get()
        assertEquals("贷款总额：800000.00元", text(result, R.id.tv_total_loan))
        assertEquals("首月月供：4973.81元", text(result, R.id.tv_first_month))
        assertEquals("支付利息：393713.81元", text(result, R.id.tv_total_interest))
    }
}
