/*
 * Builds a month-by-month repayment table for the loan in the intent and shows its totals and
 * rows. Each part of the loan (business, fund) is scheduled separately with its own rate over the
 * same term. When both parts are present, the schedules are summed month by month. All amounts
 * stay in 万元 until display, where they are multiplied by 10000 to show 元.
 */
package com.jp.camera.honeyedface.ui.mortgage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYTitleBarActivity

/**
 * 房贷计算结果: totals and the month table of the loan passed in by MortgageMYFragment.
 * Amounts are in 万元 as entered, rates are yearly percentages, the term is in years.
 */
class MortgageResultMYActivity : MYTitleBarActivity() {

    override fun setLayoutId(): Int = R.layout.activity_mortgage_result_my

    override fun initV(savedInstanceState: Bundle?) {
        super.initV(savedInstanceState)
        val mortgage = intent.getSerializableExtra("mortgage") as Mortgage
        // For example, 30 years gives 360 rows.
        val months = mortgage.year!!.toInt() * 12
        // Any other way is treated as 等额本息, equal instalments.
        val equalPrincipal = mortgage.way == "等额本金"
        // A business-only loan has no fund part and a fund-only loan no business part; a
        // combination loan has both, repaid over the same term and added month by month.
        val parts = ArrayList<List<MortgageMonth>>()
        if (mortgage.busAmount != null) {
            parts.add(schedule(mortgage.busAmount!!.toDouble(), mortgage.busRate!!.toDouble(), months, equalPrincipal))
        }
        if (mortgage.fundAmount != null) {
            parts.add(schedule(mortgage.fundAmount!!.toDouble(), mortgage.fundRate!!.toDouble(), months, equalPrincipal))
        }
        // With one part, reduce returns it unchanged. With two, zip pairs month k of each part,
        // and both parts have the same length because they share months.
        val rows = parts.reduce { a, b ->
            a.zip(b) { x, y -> MortgageMonth(x.monthlyPayment + y.monthlyPayment, x.principal + y.principal, x.interest + y.interest, x.remainingLoan + y.remainingLoan) }
        }
        val loan = (mortgage.busAmount?.toDouble() ?: 0.0) + (mortgage.fundAmount?.toDouble() ?: 0.0)
        findViewById<TextView>(R.id.tv_total_loan).text = String.format("贷款总额：%.2f元", loan * 10000)
        findViewById<TextView>(R.id.tv_months).text = "还款月数：" + months + "月"
        // Total interest is the sum of the monthly interest column. Total repaid is the sum of all
        // payments, which equals the loan plus the interest.
        findViewById<TextView>(R.id.tv_total_interest).text = String.format("支付利息：%.2f元", rows.sumOf { it.interest } * 10000)
        findViewById<TextView>(R.id.tv_total_repay).text = String.format("还款总额：%.2f元", rows.sumOf { it.monthlyPayment } * 10000)
        // For 等额本金 the first month is the largest payment. For 等额本息 every month is the same.
        findViewById<TextView>(R.id.tv_first_month).text = String.format("首月月供：%.2f元", rows[0].monthlyPayment * 10000)

        val adapter = MYMortgageMonthAdapter()
        findViewById<RecyclerView>(R.id.rv_month).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_month).adapter = adapter
        adapter.setNewInstance(rows.toMutableList())
    }

    companion object {
        fun actionStart(activity: Activity, mortgage: Mortgage) {
            activity.startActivity(Intent(activity, MortgageResultMYActivity::class.java).putExtra("mortgage", mortgage))
        }

        /**
         * Month table of one loan: amount in 万元, yearly rate in percent. 等额本息 pays
         * M = P·r·(1+r)^n / ((1+r)^n − 1) every month (P/n with no interest); 等额本金 pays P/n plus the
         * interest on what is left.
         */
        fun schedule(amount: Double, yearRate: Double, months: Int, equalPrincipal: Boolean): List<MortgageMonth> {
            // The yearly percentage becomes a monthly fraction. For example, 4.9 gives 0.0040833.
            val r = yearRate / 100 / 12
            val pow = Math.pow(1 + r, months.toDouble())
            // A zero rate would make the formula 0/0, so the amount is simply spread evenly. For
            // example, 100 万元 at 4.9% over 360 months gives (1+r)^360 ≈ 4.3345 and an instalment
            // of ≈ 0.53073 万元, about 5307 元.
            val instalment = if (r == 0.0) amount / months else amount * r * pow / (pow - 1)
            var remaining = amount
            val rows = ArrayList<MortgageMonth>()
            for (k in 1..months) {
                val interest = remaining * r
                // For 等额本金 the principal share is fixed. For example, 100/360 ≈ 0.27778 plus a
                // first-month interest of 0.40833 gives a first payment of 0.68611 万元. For 等额本息
                // the principal is what the fixed instalment leaves after interest.
                val principal = if (equalPrincipal) amount / months else instalment - interest
                remaining -= principal
                // Rounding can leave the last balance a hair below zero, so it is clamped at 0.
                rows.add(MortgageMonth(principal + interest, principal, interest, maxOf(remaining, 0.0)))
            }
            return rows
        }
    }
}
