package com.jp.camera.honeyedface.ui.tax

/**
 * A special additional deduction: name, monthly amount in 元, and whether it is chosen.
 */
class SpecialItem(val name: String, var account: Int, var isCheck: Boolean)
