/*
 * Uses startForegroundService from Android O on, which requires the service to call
 * startForeground promptly, and startService before that.
 */
package com.jp.camera.honeyedface.ui.alarm

import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Starts TimerService, in the foreground from O on.
 */
fun startTimerService(context: Context) {
    val intent = Intent(context, TimerService::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
    } else {
        context.startService(intent)
    }
}
