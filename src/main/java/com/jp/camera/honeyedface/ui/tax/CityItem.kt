package com.jp.camera.honeyedface.ui.tax

/**
 * One row of the city list: the name shown and the section it is listed under.
 */
class CityItem(val nickName: String, val section: String)
