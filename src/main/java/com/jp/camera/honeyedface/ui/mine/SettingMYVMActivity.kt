/*
 * Runs the settings screen. initV binds each row to a throttled click that opens another screen,
 * opens a web page, shows a dialog or sends an update request, and it binds a checkbox that writes
 * "person_p" straight to PrefsStore. The update row sends a QTUpdateRequest through the view
 * model. startObserve compares the returned version with the local one and shows either a version
 * dialog or a toast. The two account rows go through one or two confirmation dialogs, then show a
 * toast and post logoutTask on logoutHandler after 3 seconds; that task wipes stored preferences
 * and calls LogoutHelper.
 */
package com.jp.camera.honeyedface.ui.mine

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.bean.QTUpdateBean
import com.jp.camera.honeyedface.bean.QTUpdateInfoBean
import com.jp.camera.honeyedface.bean.QTUpdateRequest
import com.jp.camera.honeyedface.dialogutils.MYDeleteDialog
import com.jp.camera.honeyedface.dialogutils.MYDeleteUserDialog
import com.jp.camera.honeyedface.dialogutils.MYNewVersionDialog
import com.jp.camera.honeyedface.model.MainViewModel
import com.jp.camera.honeyedface.ui.base.MYBaseVMActivity
import com.jp.camera.honeyedface.ui.webview.H5Helper
import appkit.common.base.core.util.AppPrefs
import appkit.core.base.common.util.LogoutHelper
import com.common.base.ui.util.StatusBarHelper
import app.feedback.fetch.getMainUpdate
import common.utils.PrefsStore
import launcher.base.common.internals.ActivityStarter
import viewmodel.ViewModelHelper

import java.util.concurrent.TimeUnit
import basekit.ext.toast.support.ToastUtil
import com.jp.camera.honeyedface.util.AppUtils

/**
 * 设置
 */
class SettingMYVMActivity : MYBaseVMActivity<MainViewModel?>() {
    val REQUEST_NOTIFA = 1
    val REQUEST_BACKRUN = 2
    val REQUEST_CODE_SET_WALLPAPER = 3
    val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4

    /**
     * startObserve sets this each time a newer version is found, replacing any earlier dialog
     * reference.
     */
    var versionDialog: MYNewVersionDialog? = null
    /**
     * First step of account deregistration, built once with argument 0 and reused on later clicks.
     */
    var unRegistAccountDialog: MYDeleteDialog? = null
    /**
     * Second step of deregistration, built with argument 1 and reached only through the first
     * dialog's agree button.
     */
    var unRegistAccountDialogTwo: MYDeleteDialog? = null
    var deleteUserDialog: MYDeleteUserDialog? = null
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * onDestroy clears only mHandler, so a logout already posted here still runs after this screen
     * closes.
     */
    var logoutHandler = Handler(Looper.getMainLooper())
    val logoutTask: Runnable = Runnable {
        // Both confirmation paths post this same task. Clearing logoutHandler first drops any other
        // pending copy, so the logout runs only once.
        logoutHandler.removeCallbacksAndMessages(null)
        // Individual keys are reset before the bulk clear, because the "app_config" store and
        // PrefsStore entries are written separately from the default AppPrefs store cleared below.
        PrefsStore.put("permission", 0L)
        // apply() writes asynchronously, unlike the commit() used for the default store.
        AppPrefs.get("app_config").prefs.edit().putBoolean("agreement_status", false).apply()
        PrefsStore.put("person_p", false)
        // clear() followed by commit() writes synchronously, so the default store is already empty
        // when LogoutHelper.logout() runs.
        AppPrefs.get().prefs.edit().apply {
            clear()
            commit()
        }
        LogoutHelper.get().logout()
    }

    override fun initD() {}
    override fun setLayoutId(): Int = R.layout.activity_setting

    var manufacturer: String? = null
    override fun initV(savedInstanceState: Bundle?) {
        manufacturer = Build.MANUFACTURER
        val rl_pro_top = findViewById<RelativeLayout>(R.id.rl_pro_top)
        StatusBarHelper.applyStatusBarPadding(this, rl_pro_top)
        StatusBarHelper.setTransparentStatusBar(this)
        val tv_version = findViewById<TextView>(R.id.tv_version)
        // Prefixes the stored version name, so a stored "1.2.9" shows as "V 1.2.9".
        tv_version.text = "V " + PrefsStore.versionName()

        // Each click handler ignores further clicks for 2 seconds
        val rl_about = findViewById<RelativeLayout>(R.id.rl_about)
        RxView.clicks(rl_about).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            ActivityStarter.start(this, AboutUsMYActivity::class.java)
        }

        // The box starts from the stored "person_p" value, which logoutTask resets to false.
        findViewById<CheckBox>(R.id.cb_switch).isChecked = PrefsStore.getBoolean("person_p")
        // Each toggle is saved at once, with no confirmation and no server call.
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            PrefsStore.put("person_p", isChecked)
        }

        val rl_ys = findViewById<RelativeLayout>(R.id.rl_ys)
        RxView.clicks(rl_ys).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            H5Helper.showWeb(this, "privacy_agreement", "隐私政策", 0)
        }

        val rl_xy = findViewById<RelativeLayout>(R.id.rl_xy)
        RxView.clicks(rl_xy).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            H5Helper.showWeb(this, "user_agreement", "用户协议", 0)
        }

        val rl_fb = findViewById<RelativeLayout>(R.id.rl_fb)
        RxView.clicks(rl_fb).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            ActivityStarter.start(this, FeedbackMYVMActivity::class.java)
        }

        val iv_back = findViewById<ImageView>(R.id.iv_back)
        RxView.clicks(iv_back).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            finish()
        }

        val rl_update = findViewById<RelativeLayout>(R.id.rl_update)
        // The click only sends the request; the answer comes back through the LiveData observed in
        // startObserve.
        RxView.clicks(rl_update).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            val request =
                QTUpdateRequest()
            request.appSource = "myxj"
            request.channelName = AppUtils.channelName(this)
            request.configKey = "version_message_info"
            // This assumes initVM has already set mViewModel by the time a click can arrive.
            val viewModel = mViewModel!!
            viewModel.requestUpdate { getMainUpdate(viewModel, request) }
        }

        val rl_delete = findViewById<RelativeLayout>(R.id.rl_delete)
        RxView.clicks(rl_delete).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            // The dialog is created lazily, but the listener is set again on every click, so the
            // latest listener always replaces the earlier one.
            if (unRegistAccountDialog == null) {
                unRegistAccountDialog = MYDeleteDialog(this@SettingMYVMActivity, 0)
            }
            unRegistAccountDialog!!.setSurekListen(object : MYDeleteDialog.OnClickListen {
                override fun onClickAgree() {
                    showUnRegistAccoutTwo()
                }

            })
            unRegistAccountDialog!!.show()
        }

        val rl_delete_user = findViewById<RelativeLayout>(R.id.rl_delete_user)
        RxView.clicks(rl_delete_user).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            if (deleteUserDialog == null) {
                // Unlike the deregistration path, this flow needs only this one confirmation
                // before the logout is scheduled.
                deleteUserDialog = MYDeleteUserDialog(this)
            }
            deleteUserDialog!!.setSureListen(object : MYDeleteUserDialog.OnClickListen {
                override fun onClickSure() {
                    Toast.makeText(
                        this@SettingMYVMActivity,
                        "已撤销协议，3s后将自动退出应用",
                        Toast.LENGTH_SHORT
                    ).show()
                    // A second tap within 3 seconds posts a second copy, and logoutTask's first
                    // step removes it.
                    logoutHandler.postDelayed(logoutTask, 3000)
                }

            })
            deleteUserDialog!!.show()
        }

    }

    var unusedFlag = false

    //权限开关状态
    var notificationEnabled = false
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Called only from the first dialog's agree callback, so a logout needs both confirmations.
     */
    fun showUnRegistAccoutTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = MYDeleteDialog(this@SettingMYVMActivity, 1)
        }
        unRegistAccountDialogTwo!!.setSurekListen(object : MYDeleteDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@SettingMYVMActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT)
                    .show()
                // The 3000 ms delay matches the 3s announced in the toast, and both paths share
                // logoutTask.
                logoutHandler.postDelayed(logoutTask, 3000)
            }

        })
        unRegistAccountDialogTwo!!.show()
    }

    override fun initVM(): MainViewModel {
        // Supplies the view model held in mViewModel; the click handlers and startObserve read it
        // from there.
        return ViewModelHelper.get(this, MainViewModel::class, null, null)
    }


    override fun startObserve() {
        // The observer is tied to this activity's lifecycle, so results arriving after it is
        // destroyed are not delivered.
        mViewModel?.data?.observe(this) { result: QTUpdateBean? ->
            val bean = Gson().fromJson(
                result!!.configValue,
                QTUpdateInfoBean::class.java
            )
            // Outside status 1, the "latest version" toast is shown. With status 1 but no parsed
            // bean or versionId, nothing is shown.
            if (result.status == 1) {
                if (bean != null && bean.versionId != null) {
                    val localVersion = PrefsStore.versionName()
                    // If no local version name is stored, isUpdate is false and the "latest
                    // version" toast appears.
                    val isUpdate: Boolean = if (localVersion != null) {
                        //判断是否超过本地版本
                        val localArray = localVersion.split("\\.".toRegex()).toTypedArray()
                        val remoteArray =
                            bean.versionId!!.split("\\.".toRegex()).toTypedArray()

                        var update = false
                        // Compares dot-separated segments as integers, left to right, and the
                        // first segment that differs decides. For example, local 1.2.9 and remote
                        // 1.3.0 differ at index 1, and 3 > 2 gives an update. Equal versions give
                        // false. Integer comparison keeps 1.10 newer than 1.9. A missing or
                        // non-numeric segment counts as 0, so 1.0.0.1 is newer than 1.0.0.
                        for (i in remoteArray.indices) {
                            val local = localArray.getOrNull(i)?.toIntOrNull() ?: 0
                            val remote = remoteArray[i].toIntOrNull() ?: 0
                            if (remote > local) {
                                update = true
                                break
                            } else if (remote < local) {
                                break
                            }
                        }
                        update
                    } else {
                        false
                    }
                    if (isUpdate) {
                        // The dialog receives the remote version, release notes, download URL and
                        // mustUpdate flag taken from the parsed config.
                        versionDialog = MYNewVersionDialog(
                            this,
                            bean.versionId!!,
                            bean.versionBody!!,
                            bean.downloadUrl!!,
                            bean.mustUpdate!!
                        )
                        versionDialog!!.show()
                    } else {
                        ToastUtil.showToast("您已是最新版本")
                    }
                }
            } else {
                ToastUtil.showToast("您已是最新版本")
            }
        }
    }
}
