/*
 * Serializable bean holding an id, a drawable resource id in imageString, display text and a
 * checked flag, each with a default.
 */
package com.jp.camera.honeyedface.ui.alarm

import com.jp.camera.honeyedface.R
import java.io.Serializable

class CategorySettingBean(var id: Int = 0, var imageString: Int = R.drawable.alarm_custom, var data: String = "自定义", var isChecked: Boolean = false) : Serializable
