/*
 * Runs feedback work on a main-thread coroutine scope that ends with the ViewModel; the caller
 * passes the suspend block, for example a repository call, and handles its result.
 */
package com.jp.camera.honeyedface.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.core.modules.data.repository.FeedbackRepository
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FeedbackViewModel(val repository: FeedbackRepository) : ViewModel() {
    private val scope = MainScope()

    val feedbackLiveData: LiveData<Any?> = MutableLiveData()

    fun requestFeedback(block: suspend () -> Unit) {
        scope.launch { block() }
    }

    override fun onCleared() {
        // Cancels any unfinished request once the screen's ViewModel is cleared.
        scope.cancel()
    }
}
