/*
 * Runs a runtime permission request for the SDK and returns the outcome through a ResultReceiver
 * passed in the launching intent. onCreate sends the request only on a fresh launch, and the
 * saved-state methods carry the receiver, request code and permission type across recreation.
 * onRequestPermissionsResult packs each permission's result into a Bundle keyed by permission name
 * and sends it to the receiver. It then either finishes or hands the results to PermissionMediator
 * with file or camera refusal messages, chosen by how many permissions were requested.
 */
package com.bytedance.ttgame.module.videoupload

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ResultReceiver
import androidx.core.app.ActivityCompat
import com.bytedance.ttgame.framework.module.util.PermissionMediator
import com.bytedance.ttgame.gsdk_base_utils.R
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import timber.log.Timber

/**
 * 权限申请activity
 * 用来代理sdk申请权限
 */
class ProxyPermissionActivity : Activity() {

    /**
     * The caller's callback; it must arrive in the intent, since the result handler dereferences
     * it with !!.
     */
    private var receiver: ResultReceiver?=null
    private var requestCode: Int = 0
    /**
     * Holds the number of requested permissions, which later selects the messages: 1 picks the
     * file texts and 2 the camera texts.
     */
    private var permissionType = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh launch sends the request. When the activity is recreated, the receiver,
        // request code and permission type are restored.
        if (savedInstanceState == null) {//刚创建的activity，申请传进来的各种必要参数
            receiver = intent.getParcelableExtra("permission_receiver")
            val permissions = intent.getStringArrayExtra("permissions")
            if (permissions != null) {
                permissionType = permissions.size
            }
            requestCode = intent.getIntExtra("request_code", 0)
            // The launching intent must carry a "permissions" array; the system answers in
            // onRequestPermissionsResult with this same code.
            ActivityCompat.requestPermissions(this, permissions!!, requestCode)
        } else {//发生了重启恢复流程，从savedInstanceState中恢复receiver
            receiver = savedInstanceState.getParcelable("permission_receiver")
            requestCode = savedInstanceState.getInt("request_code", 0)
            permissionType = savedInstanceState.getInt("permission_type", 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("permission_receiver", receiver)
        outState.putInt("request_code", requestCode)
        outState.putInt("permission_type", permissionType)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val data= Bundle();
        // On a mismatched code the Bundle stays empty, but the receiver is still called below.
        if (requestCode == this.requestCode) {
            for (i in permissions.indices) {
                // A denial for which the system would no longer show a rationale counts as
                // permanent. For example, a grant stays 0, a first denial stays -1, and a "don't
                // ask again" denial becomes -2.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        this@ProxyPermissionActivity,
                        permissions[i]
                    )
                ) {
                    //标记拒绝类型为永久拒绝
                    grantResults[i] = -2
                }
                // Because grantResults is changed in place, the -2 marks also reach
                // PermissionMediator below.
                data.putInt(permissions[i], grantResults[i])
            }
        } else {
            Timber.tag("gsdk_videoUpload_service")
                .w("get onRequestPermissionsResult with wrong requestCode: %d; skipping..", requestCode)
        }
        //回调给对应的api
        receiver!!.send(requestCode, data)

        val mainService = ModuleManager.getService(
            IMainInternalService::class.java
        )
        // Setting is_show_toast to false in the raw config finishes without dispatching; a missing
        // key or missing service falls through to the mediator.
        if (mainService != null && !mainService.sdkConfig.rawConfig.optBoolean("is_show_toast", true)) {
            finish();
        } else {
            // 申请的权限个数区分权限类型：1为文件读写（相册），2为相机（相机和文件读写）
            when (permissionType) {
                1 -> PermissionMediator.dispatchPermissionResultNew(
                    "videoupload",
                    this,
                    permissions,
                    grantResults,
                    applicationContext.getString(R.string.gsdk_permission_file_refused_once),
                    applicationContext.getString(R.string.gsdk_permission_file_refused),
                    applicationContext.getString(R.string.gsdk_permission_file_refused_permanent)
                )
                2 -> PermissionMediator.dispatchPermissionResultNew(
                    "videoupload",
                    this,
                    permissions,
                    grantResults,
                    applicationContext.getString(R.string.gsdk_permission_camera_refused_once),
                    applicationContext.getString(R.string.gsdk_permission_camera_refused),
                    applicationContext.getString(R.string.gsdk_permission_camera_refused_permanent)
                )
                else -> {
                    // Other counts, including the 0 default restored when no type was saved, just
                    // finish; for 1 and 2 this method does not call finish.
                    finish()
                }
            }
        }
    }
}
