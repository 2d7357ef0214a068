package com.jp.camera.honeyedface.ui.camera

import common.utils.PrefsStore
import kotlinx.coroutines.delay

class SavedToAlbumTask(
    private val fragment: HomeCameraMYFragment
) {
    suspend fun run() {
        fragment.cleanImageCache()
        PrefsStore.showToast("已保存到相册")
        // Same steps as RefreshAfterSaveRunnable, but pauses 500 ms before resetting the view.
        delay(500)
        fragment.initContinuousModelView()
    }
}
