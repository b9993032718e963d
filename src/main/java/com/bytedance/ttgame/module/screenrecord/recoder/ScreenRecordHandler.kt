/*
 * Runs the screen-capture consent flow for a host activity and hands the result to SRService.
 * onCreate copies the recording settings and a client binder from the launching intent into
 * RecordCmdHandler and this object. It then either reuses projection data stored from an earlier
 * consent or asks MediaProjectionManager for the system consent screen. The answer comes back
 * through onActivityResult: on approval invokeSRService starts SRService with the consent data,
 * and on refusal the client gets onPrepareResult(false). onCreate must run before any other entry
 * point, because client and recordIntent are lateinit and are set only there.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import com.bytedance.ttgame.module.screenrecord.IScreenRecorderClient
import com.bytedance.ttgame.module.screenrecord.Util

@Keep
object ScreenRecordHandler: IScreenRecordHandler {
    /**
     * Request code for the consent screen; onActivityResult ignores results that carry any other
     * code.
     */
    const val REQUEST_CODE = 1
    /**
     * Request code matched in onRequestPermissionsResult, where a granted result goes on to
     * requestProjection.
     */
    const val REQUEST_PERMISSION = 2
    /**
     * Set only in onCreate; reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recordIntent : Intent
    lateinit var client : IScreenRecorderClient
    /**
     * Each factor defaults to 4 and is overwritten from its intent extra on every onCreate, so no
     * value carries over from an earlier launch.
     */
    var highBitRateFactor = 4
    var baseBitRateFactor = 4
    var lowBitRateFactor = 4

    //能输出日志会好些
    var debug: Boolean = false

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(actvity: Activity, intent: Intent) {
        Util.debugLog("create sr handler activity")

        recordIntent = intent
        // The shared recorder state is reset on every launch of the consent flow, before any
        // extras are read.
        ScreenRecorderHolder.state = ScreenRecorderHolder.State.UNINITED
        debug = intent.getBooleanExtra("debug", false)
        if (debug) {
            Util.initLog()
        }

        // Missing extras fall back to 0 or false, so each launch overwrites whatever settings the
        // previous launch left in RecordCmdHandler.
        RecordCmdHandler.mainProcessName = intent.getStringExtra("main_process_name")
        RecordCmdHandler.recordHighBitrate = intent.getIntExtra("record_high_bitrate", 0)
        RecordCmdHandler.recordBaseBitrate = intent.getIntExtra("record_base_bitrate", 0)
        RecordCmdHandler.recordLowBitrate = intent.getIntExtra("record_low_bitrate", 0)
        RecordCmdHandler.enableEGLRender = intent.getBooleanExtra("record_enable_egl_render", false)
        RecordCmdHandler.prepareSuccessCount = intent.getIntExtra("record_prepare_success_count", 0)

        highBitRateFactor = intent.getIntExtra("screen_record_high_bit_rate_factor", 4)
        baseBitRateFactor = intent.getIntExtra("screen_record_base_bit_rate_factor", 4)
        lowBitRateFactor = intent.getIntExtra("screen_record_low_bit_rate_factor", 4)

        // When the bundle extra is absent, getBinder is skipped and asInterface receives null.
        val clientBundle: Bundle? = intent.getBundleExtra("client_bundle")
        client = IScreenRecorderClient.Stub.asInterface(clientBundle?.getBinder("client"))

        // Defaults to true when the launcher does not set this extra.
        RecordCmdHandler.checkReuseAuthResult =
                intent.getBooleanExtra("check_reuse_auth_result", true)

        // Reuse path: projection data from an earlier consent exists and no reapply is flagged, so
        // the dialog is skipped and the stored data goes straight to SRService.
        if (RecordCmdHandler.mpData != null && !RecordCmdHandler.needReapply) {
            Util.debugLog("已经创建过mpData，直接返回")
            invokeSRService(actvity, RecordCmdHandler.mpData)
            actvity.finish()
            return
        }

        Util.debugLog("申请权限")
        requestProjection(actvity)
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun requestProjection(activity: Activity) {
        //要求用户给予权限
        val mediaProjectionManager =
                activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?
        if (mediaProjectionManager == null) {
            // With no projection service the request cannot be made. The client call is wrapped
            // because the remote side may no longer exist.
            try {
                client.onPrepareResult(false)
            } catch(e: Exception) {
                e.printStackTrace()
                Util.errorLog("requestProjection() client.onPrepareResult(false) failed")
            }
            return
        }
        val permissionIntent =
                mediaProjectionManager.createScreenCaptureIntent()
        // The answer returns to the host activity, which forwards it to onActivityResult here with
        // REQUEST_CODE.
        activity.startActivityForResult(permissionIntent, REQUEST_CODE)
    }

    /**
     * 用户给了录屏权限后，执行代码
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Util.debugLog("sr handler activity returns: $requestCode, $resultCode")
        // Results with any other request code are ignored, and the activity is not finished for
        // them.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                //用户给了权限
                Util.debugLog("用户给了权限")
                invokeSRService(activity, data)
            } else {
                //用户拒绝了录屏权限
                Util.debugLog("用户拒绝了录屏权限")
                try {
                    client.onPrepareResult(false)
                }catch(e: Exception) {
                    e.printStackTrace()
                    Util.errorLog("onActivityResult client.onPrepareResult出错，主进程可能被kill")
                }
            }
            // The activity is closed after both approval and refusal.
            activity.finish()
        }
    }

    /**
     * 启动SRService并传入录屏授权数据
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun invokeSRService(activity: Activity, data: Intent?) {
        // The bitrates come from the RecordCmdHandler fields set in onCreate. data may be null
        // when the system returns no intent.
        val invokeSRService = Intent(activity, SRService::class.java)
        //cmd
        invokeSRService.putExtra("cmd", 1)
        //main_process_name
        invokeSRService.putExtra("main_process_name", RecordCmdHandler.mainProcessName)
        //record_high_bitrate
        invokeSRService.putExtra("record_high_bitrate", RecordCmdHandler.recordHighBitrate)
        //record_base_bitrate
        invokeSRService.putExtra("record_base_bitrate", RecordCmdHandler.recordBaseBitrate)
        //record_low_bitrate
        invokeSRService.putExtra("record_low_bitrate", RecordCmdHandler.recordLowBitrate)
        //data 录屏鉴权结果
        invokeSRService.putExtra("data", data)

        //把binder包在bundle中，再放入intent
        val clientBundle = Bundle()
        // Intent has no setter for a binder extra, so the binder is wrapped in a Bundle under
        // "client", and that bundle is stored as the extra "client".
        clientBundle.putBinder("client", client.asBinder())
        //client
        invokeSRService.putExtra("client", clientBundle)

        try {
            // startService can throw when the app is in the background on Android 8.0 and later.
            // The failure is then reported to the client.
            activity.startService(invokeSRService)
        } catch(e: Exception) {
            try {
                client.onPrepareResult(false)
            } catch(e: Exception) {
                e.printStackTrace()
                Util.errorLog("startService()出错，在8.0以上，应用处于后台时开启一个后台服务会抛异常")
            }
        }
    }

    /**
     * Returns true below API 23 or when context is null. Otherwise it stops at the first
     * permission not granted; for example, with [granted, denied] the result is false.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array, as when the request is cancelled, counts as a denial. Only
            // the first result is checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestProjection(activity)
            } else {
                // The activity closes with a toast only, and nothing is sent to the client.
                Toast.makeText(activity, "未获得写磁盘权限，不处理.", Toast.LENGTH_LONG).show()
                activity.finish()
            }
        }
    }
}
