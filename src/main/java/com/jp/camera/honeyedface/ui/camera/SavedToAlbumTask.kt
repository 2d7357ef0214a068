/*
 * Suspending post-save step: it clears the image cache and shows a toast, then waits 500 ms before
 * resetting the continuous-mode view.
 */
package com.jp.camera.honeyedface.ui.camera

import kotlinx.coroutines.delay
import basekit.ext.toast.support.ToastUtil

class SavedToAlbumTask(
    private val fragment: HomeCameraMYFragment
) {
    suspend fun run() {
        fragment.cleanImageCache()
        ToastUtil.showToast("已保存到相册")
        delay(500)
        fragment.initContinuousModelView()
    }
}
