package com.jp.camera.honeyedface.ui.tax

import java.io.Serializable

/**
 * Input of the salary tax result: the salary and every rate as typed (percent strings, possibly
 * empty), the special deduction total in 元.
 */
class TaxBean(
    val location: String,
    val salary: String,
    val sum: Int,
    val personalPension: String,
    val unitPension: String,
    val personalTreatment: String,
    val unitTreatment: String,
    val personalUnemployment: String,
    val unitUnemployment: String,
    val personalInjury: String,
    val unitInjury: String,
    val personalFertility: String,
    val unitFertility: String,
    val personalProvidentFund: String,
    val unitProvidentFund: String
) : Serializable
