package com.jp.camera.honeyedface.ui.alarm

import java.io.Serializable

/**
 * 提醒的设置
 *
 */
class RemindSettingBean(
var type:Int = 2,
var data:Int = 0,
var customType:Int = 0
):Serializable
