/*
 * Entry screen. If the "agreement_status" flag in the "app_config" preferences is set, it goes
 * straight to MainActivity. Otherwise it shows the agreement dialog. Agreeing stores the flag
 * first, then starts the Umeng setup in the application, then opens the main screen. The Umeng
 * setup therefore only runs once the user has agreed.
 */
package com.jp.camera.honeyedface.ui.splash

import android.content.Intent
import android.os.Bundle
import appkit.common.base.core.util.AppPrefs
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.app.MYMyApplication
import com.jp.camera.honeyedface.ui.MainActivity
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

/** Launcher: shows the agreement until it is agreed, then opens MainActivity. */
class SplashActivity : MYBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_splash

    override fun initV(savedInstanceState: Bundle?) {
        if (AppPrefs.get("app_config").prefs.getBoolean("agreement_status", false)) {
            toMain()
            return
        }
        AgreementDialog.showAgreementDialog(this, object : AgreementDialog.AgreementCallBack {
            override fun onAgree() {
                AppPrefs.get("app_config").prefs.edit().putBoolean("agreement_status", true).apply()
                (application as MYMyApplication).initUmeng()
                toMain()
            }

            // Not agreed yet: the dialog stays up.
            override fun onDelay() {}
        })
    }

    override fun initD() {}

    private fun toMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash screen, so Back from the main screen does not return here.
        finish()
    }
}
