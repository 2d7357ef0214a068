package com.jp.camera.honeyedface.ui.tax

import java.io.Serializable

/**
 * A city and its social insurance / housing fund rates in percent. Titles of ids below 8 carry
 * the 2-character prefix "热门" (hot city), which TaxFragment drops when it shows the name.
 */
class CityBean(
    val id: Int,
    val title: String,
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
