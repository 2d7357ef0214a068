package com.jp.camera.honeyedface.ui.alarm

/**
 * Single-method callback that hands an edit status string to its implementer.
 */
interface EditAlarmInterface {

    fun edit(status: String)
}
