package com.jp.camera.honeyedface.ui.translate

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts MYCameraNewFragement (photo translation), which no tab holds; opened from the entry on tab 1.
 */
class TranslateHostMYActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MYCameraNewFragement()).commit()
        }
    }
}
