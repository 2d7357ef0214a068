/*
 * Runs the update check on a main-thread scope that is cancelled with the ViewModel; the block the
 * caller passes does the work, and answers reach observers through mainUpdateLiveData.
 */
package com.jp.camera.honeyedface.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.modules.koin.core.data.MainRepository
import com.jp.camera.honeyedface.bean.QTUpdateBean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainViewModel(val repository: MainRepository) : ViewModel() {
    private val scope = MainScope()

    val mainUpdateLiveData = MutableLiveData<QTUpdateBean>()

    /** The same LiveData as [mainUpdateLiveData], under the name the screens observe. */
    val data: LiveData<QTUpdateBean> get() = mainUpdateLiveData

    fun requestUpdate(block: suspend () -> Unit) {
        // MainScope starts the block on the main thread; a suspend Retrofit call inside it does
        // its network work off that thread.
        scope.launch { block() }
    }

    override fun onCleared() {
        // Cancels an update check still running when the ViewModel is cleared.
        scope.cancel()
    }
}
