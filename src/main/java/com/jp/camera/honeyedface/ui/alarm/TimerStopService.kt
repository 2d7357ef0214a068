/*
 * Declares an empty singleton object that has no members or behavior.
 */
package com.jp.camera.honeyedface.ui.alarm

object TimerStopService
