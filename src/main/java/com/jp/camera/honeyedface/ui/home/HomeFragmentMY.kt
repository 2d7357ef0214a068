/*
 * Drives the home screen's effect tiles: each tile tap, throttled to one per two seconds, logs an
 * analytics event, stores its type number in pos and goes through showPopup. showPopup goes
 * straight to the camera permission check when that type was unlocked today; otherwise it shows an
 * effect dialog whose sure and tryIt buttons both lead to checkAndRequestPermission, and tryIt
 * also adds one to the persisted tryCount. Only the very first permission check asks the system;
 * later checks read the current grant state. Each check then either calls toComin, which stamps
 * the unlock time under the type's key and opens TakeCamMYActivity, or shows a tip dialog whose
 * confirm button opens the app's permission settings.
 */
package com.jp.camera.honeyedface.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.base.library.common.utils.PreferenceStore as CacheStore
import appcore.support.base.common.utils.ClickEventHelper
import vendor.app.core.common.permission.PermissionUtils
import com.common.base.ui.util.StatusBarHelper
import com.jakewharton.rxbinding.view.RxView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.dialogutils.MYPermissionsTipDialog
import com.jp.camera.honeyedface.dialogutils.MYUseSpecialEffectDialog
import com.jp.camera.honeyedface.ui.base.MYBaseFragment
import com.jp.camera.honeyedface.ui.camera.ChoosePictureMYActivity
import com.jp.camera.honeyedface.ui.camera.TakeCamMYActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import common.utils.PrefsStore
import java.util.Date
import java.util.concurrent.TimeUnit

class HomeFragmentMY : MYBaseFragment() {

    //权限申请提示框
    private var wmPermissionsDialog: MYPermissionsTipDialog? = null

    //引导框
    private var wmUseSpecialEffectDialog: MYUseSpecialEffectDialog? = null
    /**
     * onDestroy drops every pending callback and message on this handler, so none can run after
     * the fragment is destroyed.
     */
    val handler = Handler()
    override fun setLayoutResId(): Int {
        return R.layout.my_frag_home_camera
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initFView() {

        // view!! requires the fragment view to exist already, so initFView must run after the
        // layout is inflated.
        StatusBarHelper.applyStatusBarPadding(requireActivity(), view!!.findViewById<RelativeLayout>(R.id.home_camera_ll_bg))

        // Tile type numbers are rxmh 1, txlsxf 2, txwsfd 3, fgzh 4, txzq 5 and txqw 6; the same
        // number picks the unlock key, the dialog content and the camera screen's type extra.
        val rxmhImage: ImageView = view!!.findViewById(R.id.home_camera_image_rxmh)
        val rxmhListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "rwmh")
                pos = 1
                showPopup(pos)
            }
        }
        // throttleFirst lets the first tap through and drops any further taps within two seconds,
        // so a double tap cannot open two dialogs.
        RxView.clicks(rxmhImage)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(rxmhListener, it) }

        val txwsfd_image: LinearLayout = view!!.findViewById(R.id.home_camera_image_txwsfd)
        val txwsfdListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "txwsfd")
                pos = 3
                showPopup(pos)
            }
        }
        RxView.clicks(txwsfd_image)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(txwsfdListener, it) }

        val txlsxf_image: LinearLayout = view!!.findViewById(R.id.home_camera_image_txlsxf)
        val txlsxfListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "txlsxf")
                pos = 2
                showPopup(pos)
            }
        }
        RxView.clicks(txlsxf_image)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(txlsxfListener, it) }

        val txzq_image: LinearLayout = view!!.findViewById(R.id.home_camera_image_txzq)
        val txzqListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "txzq")
                pos = 5
                showPopup(pos)
            }
        }
        RxView.clicks(txzq_image)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(txzqListener, it) }

        val fgzh_image: ImageView = view!!.findViewById(R.id.home_camera_image_fgzh)
        val fgzhListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "fgzh")
                pos = 4
                showPopup(pos)
            }
        }
        RxView.clicks(fgzh_image)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(fgzhListener, it) }

        val txqw_image: ImageView = view!!.findViewById(R.id.home_camera_image_txqw)
        val txqwListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "fgqw")
                pos = 6
                showPopup(pos)
            }
        }
        RxView.clicks(txqw_image)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(txqwListener, it) }

        // This tile skips the unlock dialog and the permission check and opens
        // ChoosePictureMYActivity directly.
        val Length_image: LinearLayout = view!!.findViewById(R.id.home_camera_image_Lengths)
        val lengthListener = object : ClickEventHelper.EventClickListener {
            override fun onEventClick() {
                startActivity(
                    Intent( requireActivity(), ChoosePictureMYActivity::class.java)
                )
            }
        }
        RxView.clicks(Length_image)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickEventHelper.handleClick(lengthListener, it) }

    }

    override fun initFData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Type of the last tapped tile. The permission callback sets it again before it uses it.
     */
    var pos = 1

    fun showPopup(type: Int) {
        // decodeLong returns 0 when the key is absent, so a type that was never used is checked as
        // Date(0).
        val dataApp =
            MMKV.defaultMMKV().decodeLong("home_func_unlock_$type")
        if (PrefsStore.isUnlockedToday(Date(dataApp))) {
            //点击直接使用
            checkAndRequestPermission(type, false)
            return
        }
        // tryCount is shared by all types, not kept per type. For example, it is 0 on first use,
        // so isFreeTime is true; after one tryIt it is 1 and isFreeTime stays false from then on.
        var tryCount = CacheStore.instance["tryCount", 0] as Int
        val isFreeTime = tryCount < 1
        wmUseSpecialEffectDialog =
            MYUseSpecialEffectDialog(
                requireActivity(),
                type, true, isFreeTime
            )

        wmUseSpecialEffectDialog?.setOnSelectButtonListener(object :
            MYUseSpecialEffectDialog.OnSelectQuitListener {
            override fun sure() {

                // sure passes isShowVideo true, while tryIt passes false.
                checkAndRequestPermission(type, true)

            }

            override fun tryIt() {
                // The trial is counted and saved before the permission flow, so it stays used even
                // if the camera permission is then denied.
                tryCount++
                CacheStore.instance.put("tryCount", tryCount)
                checkAndRequestPermission(type, false)
            }
        })
        wmUseSpecialEffectDialog?.show()

    }

    // 需要申请的权限
    val permissions = arrayOf(
        Manifest.permission.CAMERA
    )

    //第一次请求权限
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int, isShowVideo: Boolean) {

        // The flag is written before the request, so only the first check ever shows the system
        // prompt; every later call takes the else branch.
        if (!PrefsStore.getBoolean("isHomeFragmentReqPer")) {
            PrefsStore.put("isHomeFragmentReqPer", true)
            // requestEach emits one Permission per entry in permissions, and permissions holds only CAMERA, so this
            // callback runs once per request.
            RxPermissions(this).requestEach(*permissions)
                .subscribe { permission: Permission ->
                    pos = type
                    // A granted permission opens the camera. A denial, with or without a
                    // rationale, gets the same settings tip dialog.
                    if (permission.granted) {
                        toComin(pos, isShowVideo)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showPermissionDialog(2, pos, isShowVideo)
                    } else {
                        showPermissionDialog(2, pos, isShowVideo)
                    }
                }
        } else {

            // Later checks only read the current grant state and never ask the system again.
            if (PermissionUtils.hasPermissions(permissions, requireActivity())) {
                toComin(type, isShowVideo)
            } else {
                showPermissionDialog(2, type, isShowVideo)
            }
        }

    }

    /**
     * When confirmed, mode 1 runs the permission check again with type and isShowVideo, and any
     * other mode opens the app's permission settings. Every call here passes 2.
     */
    private fun showPermissionDialog(mode: Int, type: Int, isShowVideo: Boolean) {

        wmPermissionsDialog =
            MYPermissionsTipDialog(
                requireActivity(), 1
            )
        wmPermissionsDialog?.setOnSelectButtonListener(object :
            MYPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (mode == 1) {
                    checkAndRequestPermission(type, isShowVideo)
                } else {
                    PermissionUtils.openPermissionSettings(requireActivity())
                }
            }
        })
        wmPermissionsDialog?.show()
    }

    private fun toComin(type: Int, isShowVideo: Boolean) {
        // The current time is stored under the same key name that showPopup reads, which lets the
        // next tap on this type skip the dialog if isUnlockedToday accepts the stamp.
        PrefsStore.put("home_func_unlock_$type", System.currentTimeMillis())

        // The type extra tells TakeCamMYActivity which effect to run, and isTake is always true
        // from this screen.
        startActivity(
            Intent( requireActivity(), TakeCamMYActivity::class.java)
                .putExtra("type", type)
                .putExtra("isTake",true)
        )
    }
}
