/*
 * Single-method callback contract that hands the toggled Alarm to its implementer.
 */
package com.jp.camera.honeyedface.ui.alarm

interface ToggleAlarmInterface {
	fun alarmToggled(alarm: Alarm)
}
