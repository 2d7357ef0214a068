/*
 * Holds one TimerState value in a data class.
 */
package com.jp.camera.honeyedface.ui.alarm

data class StateWrapper(
    val state: TimerState
)
