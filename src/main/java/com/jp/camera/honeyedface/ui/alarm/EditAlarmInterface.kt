package com.jp.camera.honeyedface.ui.alarm

/**
 * Single-method callback that hands an edited remind string to its implementer.
 */
interface EditAlarmInterface {

    fun edit(remind: String)
}
