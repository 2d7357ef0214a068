/*
 * Post-save callback that clears the fragment's image cache, shows a toast, then resets the
 * continuous-mode view.
 */
package com.jp.camera.honeyedface.ui.camera

import basekit.ext.toast.support.ToastUtil

class RefreshAfterSaveRunnable(
    private val fragment: HomeCameraMYFragment
) : Runnable {
    override fun run() {
        fragment.cleanImageCache()
        ToastUtil.showToast("已保存到相册")
        fragment.initContinuousModelView()
    }
}
