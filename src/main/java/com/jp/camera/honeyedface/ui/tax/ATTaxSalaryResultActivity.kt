/*
 * Computes monthly salary tax from the TaxBean in the intent. The personal and employer insurance
 * rates are summed as percentages of the salary. Only the personal part is deducted before tax and
 * from take-home pay; the employer part is only displayed. The companion holds the bracket table
 * that the bonus screen also uses.
 */
package com.jp.camera.honeyedface.ui.tax

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYTitleBarActivity

/**
 * 工资个税结果. Taxable = salary − personal insurance and fund − 5000 − special deductions;
 * the tax follows the monthly bracket table.
 */
class ATTaxSalaryResultActivity : MYTitleBarActivity() {

    override fun setLayoutId(): Int = R.layout.at_tax_salary_result

    override fun initV(savedInstanceState: Bundle?) {
        super.initV(savedInstanceState)
        val bean = intent.getSerializableExtra("taxBean") as TaxBean
        val salary = bean.salary.toDouble()
        // Rates are percent strings as typed; an empty box counts as 0.
        val personal = salary * listOf(bean.personalPension, bean.personalTreatment, bean.personalUnemployment,
            bean.personalInjury, bean.personalFertility, bean.personalProvidentFund).sumOf { it.toDoubleOrNull() ?: 0.0 } / 100
        val unit = salary * listOf(bean.unitPension, bean.unitTreatment, bean.unitUnemployment,
            bean.unitInjury, bean.unitFertility, bean.unitProvidentFund).sumOf { it.toDoubleOrNull() ?: 0.0 } / 100
        // Continuing the example: 10000 − 2250 − 5000 − 0 = 2750, which falls in the 3% bracket
        // and gives 82.5 tax and 7667.5 take-home pay.
        val tax = monthTax(salary - personal - 5000 - bean.sum)
        findViewById<TextView>(R.id.tv_location).text = "所在城市：" + bean.location
        findViewById<TextView>(R.id.tv_salary).text = String.format("税前工资：%.2f元", salary)
        findViewById<TextView>(R.id.tv_personal).text = String.format("个人缴纳五险一金：%.2f元", personal)
        findViewById<TextView>(R.id.tv_unit).text = String.format("单位缴纳五险一金：%.2f元", unit)
        findViewById<TextView>(R.id.tv_deduction).text = "专项附加扣除：" + bean.sum + "元"
        findViewById<TextView>(R.id.tv_tax).text = String.format("个人所得税：%.2f元", tax)
        findViewById<TextView>(R.id.tv_income).text = String.format("税后工资：%.2f元", salary - personal - tax)
    }

    companion object {
        fun actionStart(activity: Activity, taxBean: TaxBean) {
            activity.startActivity(Intent(activity, ATTaxSalaryResultActivity::class.java).putExtra("taxBean", taxBean))
        }

        /**
         * Upper limits of the first six brackets. RATES and QUICK are parallel arrays, with one
         * extra entry for the open top bracket.
         */
        private val LIMITS = doubleArrayOf(3000.0, 12000.0, 25000.0, 35000.0, 55000.0, 80000.0)
        private val RATES = doubleArrayOf(0.03, 0.10, 0.20, 0.25, 0.30, 0.35, 0.45)
        private val QUICK = doubleArrayOf(0.0, 210.0, 1410.0, 2660.0, 4410.0, 7160.0, 15160.0)

        /** Index into the monthly bracket table for an amount (the last bracket has no upper limit). */
        fun bracket(amount: Double): Int = LIMITS.indexOfFirst { amount <= it }.let { if (it < 0) LIMITS.size else it }

        fun rate(index: Int): Double = RATES[index]

        fun quickDeduction(index: Int): Double = QUICK[index]

        /** Monthly tax of a taxable amount; nothing below zero. */
        fun monthTax(taxable: Double): Double {
            if (taxable <= 0) return 0.0
            val i = bracket(taxable)
            // Example: 13000 × 0.20 − 1410 = 1190.
            return taxable * RATES[i] - QUICK[i]
        }
    }
}
