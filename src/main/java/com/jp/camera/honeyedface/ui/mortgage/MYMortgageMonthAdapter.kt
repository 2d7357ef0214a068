/*
 * Binds each MortgageMonth to one row of the repayment detail list and labels the row by its
 * 1-based position.
 */
package com.jp.camera.honeyedface.ui.mortgage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jp.camera.honeyedface.R

class MYMortgageMonthAdapter:BaseQuickAdapter<MortgageMonth, BaseViewHolder>(R.layout.item_mortgage_detail){
    override fun convert(holder: BaseViewHolder, item: MortgageMonth) {
        // Position 0 is shown as period 1, so rows must stay in repayment order.
        holder.setText(R.id.item_date,"第"+(holder.adapterPosition+1)+"期")
        // Amounts are kept in units of ten thousand, so 0.52 is shown as "5200.00".
        holder.setText(R.id.item_month_money,String.format("%.2f",item.monthlyPayment*10000))
        holder.setText(R.id.item_month_capital,String.format("%.2f",item.principal*10000))
        holder.setText(R.id.item_month_interest,String.format("%.2f",item.interest*10000))
        holder.setText(R.id.item_month_remainderloan,String.format("%.2f",item.remainingLoan*10000))
    }
}
