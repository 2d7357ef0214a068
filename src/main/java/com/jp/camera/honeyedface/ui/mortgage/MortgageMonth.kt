package com.jp.camera.honeyedface.ui.mortgage

/**
 * All amounts are in 万元; MYMortgageMonthAdapter multiplies by 10000 to show yuan.
 */
class MortgageMonth(
    /**
     * 月缴月供
     * 万元
     */
    var monthlyPayment: Double,
    /**
     * 归还本金
     * 万元
     */
    var principal: Double,
    /**
     * 归还利息
     * 万元
     */
    var interest: Double,
    /**
     * 剩余贷款
     * 万元
     */
    var remainingLoan: Double)
