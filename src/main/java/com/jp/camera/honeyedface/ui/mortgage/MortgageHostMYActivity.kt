/*
 * Puts MortgageMYFragment into the window's content area, with no layout of its own.
 */
package com.jp.camera.honeyedface.ui.mortgage

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts MortgageMYFragment, which no tab holds; opened from the entry on tab 1.
 */
class MortgageHostMYActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MortgageMYFragment()).commit()
        }
    }
}
