package com.jp.camera.honeyedface.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Moves the given top bar below the status bar (adds the status-bar height to it).
 */
class PrefsStoreTop(activity: Activity, view: View) {
    init {
        ImmersionBar.setTitleBar(activity, view)
    }
}
