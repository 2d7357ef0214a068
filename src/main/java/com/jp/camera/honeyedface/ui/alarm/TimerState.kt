/*
 * Sealed set of timer states, where Start, Pause and Finish carry a duration, and Running and
 * Paused carry a tick.
 */
package com.jp.camera.honeyedface.ui.alarm

sealed class TimerState {
  object Idle : TimerState()
  data class Start(val duration: Int) : TimerState()
  data class Running(val tick: Int) : TimerState()
  data class Pause(val duration: Int) : TimerState()
  data class Paused(val tick: Int) : TimerState()
  data class Finish(val duration: Int) : TimerState()
  object Finished : TimerState()
}
