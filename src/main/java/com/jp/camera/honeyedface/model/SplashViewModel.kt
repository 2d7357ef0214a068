/*
 * Exposes its SplashRepository to the splash screen; it keeps no state of its own.
 */
package com.jp.camera.honeyedface.model

import androidx.lifecycle.ViewModel
import app.di.core.modules.data.repository.SplashRepository

class SplashViewModel(val repository: SplashRepository) : ViewModel()
