/*
 * Exposes its HsAiRepository to the AI screen; it keeps no state of its own.
 */
package com.jp.camera.honeyedface.model

import androidx.lifecycle.ViewModel
import app.di.core.modules.data.repository.HsAiRepository

class HsAiViewModel(val repository: HsAiRepository) : ViewModel()
