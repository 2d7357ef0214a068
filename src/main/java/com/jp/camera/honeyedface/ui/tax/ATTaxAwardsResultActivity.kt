/*
 * Computes the year-end bonus tax from two intent strings and shows the inputs, the bracket used,
 * the tax and the bonus after tax. It borrows the bracket lookup, rates and quick deductions from
 * ATTaxSalaryResultActivity.
 */
package com.jp.camera.honeyedface.ui.tax

import android.os.Bundle
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYTitleBarActivity

/**
 * 年终奖个税: the bonus (sent as "preTaxIncome") is taxed on its own, with the rate and quick
 * deduction picked by bonus / 12. When the month salary is below 5000 the difference is first
 * taken off the bonus.
 */
class ATTaxAwardsResultActivity : MYTitleBarActivity() {

    override fun setLayoutId(): Int = R.layout.at_tax_awards_result

    override fun initV(savedInstanceState: Bundle?) {
        super.initV(savedInstanceState)
        val award = intent.getStringExtra("preTaxIncome")!!.toDouble()
        val monthSalary = intent.getStringExtra("monthSalary")!!.toDouble()
        // Example: a bonus of 36000 with a salary of 4000 is reduced by 1000 to 35000. If the
        // shortfall exceeds the bonus, the result is clamped to 0.
        val taxable = maxOf(if (monthSalary < 5000) award - (5000 - monthSalary) else award, 0.0)
        // The bracket is chosen by a twelfth of the bonus, but the rate applies to the whole
        // bonus. 35000/12 ≈ 2916.67 falls in bracket 0, giving 3%, no quick deduction, and 1050
        // tax.
        val i = ATTaxSalaryResultActivity.bracket(taxable / 12)
        val tax = taxable * ATTaxSalaryResultActivity.rate(i) - ATTaxSalaryResultActivity.quickDeduction(i)
        findViewById<TextView>(R.id.tv_award).text = String.format("年终奖：%.2f元", award)
        findViewById<TextView>(R.id.tv_month_salary).text = String.format("当月工资：%.2f元", monthSalary)
        // The rate is shown as a whole percent, and %% prints a literal percent sign.
        findViewById<TextView>(R.id.tv_rate).text = String.format("适用税率：%.0f%%，速算扣除数：%.0f",
            ATTaxSalaryResultActivity.rate(i) * 100, ATTaxSalaryResultActivity.quickDeduction(i))
        findViewById<TextView>(R.id.tv_tax).text = String.format("年终奖个税：%.2f元", tax)
        findViewById<TextView>(R.id.tv_income).text = String.format("税后年终奖：%.2f元", award - tax)
    }
}
