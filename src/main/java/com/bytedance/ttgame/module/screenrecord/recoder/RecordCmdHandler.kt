/*
 * Runs the command side of a screen-recording service: onBind hands out one shared binder, and
 * onStartCommand handles the command intents. Binder calls to start and stop drive
 * ScreenRecorderHolder and report back to the client binder. They then send CMD_START or CMD_STOP
 * intents to the same service, so the service's lifecycle changes happen in onStartCommand. All
 * state lives in this object and is shared across calls. onBind must run before start or stop can
 * reach the service, and CMD_PREPARE first stores the projection token and, once per process, sets
 * up quality and a watchdog on the main process.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.bytedance.ttgame.module.screenrecord.IScreenRecorder
import com.bytedance.ttgame.module.screenrecord.IScreenRecorderClient
import com.bytedance.ttgame.module.screenrecord.NotificationHelper
import com.bytedance.ttgame.module.screenrecord.RecordError
import com.bytedance.ttgame.module.screenrecord.Util
import java.util.HashMap
import java.util.Objects
import kotlin.system.exitProcess

@Keep
object RecordCmdHandler : IRecordCmdHandler {

    const val KEY_CMD = "cmd"
    const val KEY_RECORD_ENABLE_RGL_RENDER = "record_enable_egl_render"
    const val KEY_MAIN_PROCESS_NAME = "main_process_name"
    const val KEY_RECORD_HIGH_BITRATE = "record_high_bitrate"
    const val KEY_RECORD_BASE_BITRATE = "record_base_bitrate"
    const val KEY_RECORD_LOW_BITRATE = "record_low_bitrate"
    const val KEY_RECORD_PREPARE_SUCCESS_COUNT = "record_prepare_success_count"
    const val CMD_EMPTY = -1
    const val CMD_PREPARE = 1
    const val CMD_START = 2
    const val CMD_STOP = 3

    var recordHighBitrate: Int = 0
    var recordBaseBitrate: Int = 0
    var recordLowBitrate: Int = 0

    // 录屏服务是否开启了GPU渲染模式(默认是关闭的)
    var enableEGLRender = false
    /**
     * Projection result intent taken from the PREPARE "data" extra; isValidRecordPermissions needs
     * it non-null.
     */
    var mpData: Intent? = null
    var mainProcessName: String? = null
    var recordColorSpace = 0
    var prepareSuccessCount = 0
    // 是否需要检查之前的录屏授权能否继续使用
    var checkReuseAuthResult = true
    /**
     * Once true, later PREPARE commands skip the reuse check.
     */
    var hasCheckResult = false
    /**
     * Set by isValidRecordPermissions: true after the stored token failed to produce a projection.
     */
    var needReapply = false

    /**
     * One binder instance shared by every bind; its service and client fields are filled by onBind
     * and start respectively.
     */
    private val screenRecorderImpl = object : IScreenRecorder.Stub() {
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun start(width: Int, height: Int, filePath: String?, client: IBinder) {
            // A failure passes its code to the client and then stops the service; events are
            // forwarded unchanged.
            val errorCallback = object : ScreenRecorder.ErrorCallback {
                override fun onFail(error: RecordError, errorMsg: String) {
                    screenRecorderClient?.onResult(error.toCode(), errorMsg)
                    doStopService(service)
                }

                override fun onEvent(
                    event: String,
                    value1: Int,
                    value2: Int,
                    extra: String?
                ) {
                    screenRecorderClient?.onEvent(event, value1, value2, extra)
                }
            }

            try {
                // The client is stored first so that the catch block and a later stop() can report
                // through it.
                screenRecorderClient = IScreenRecorderClient.Stub.asInterface(client)
                Util.debugLog("SR start：$service")
                // If onBind has not yet supplied a service, nothing starts and no result is sent
                // to the client.
                service?.apply {
                    ScreenRecorderHolder.start(
                        application, width, height, filePath!!, errorCallback
                    )
                    // Targets the service's own class; the CMD_START branch in onStartCommand does
                    // nothing.
                    val intent = Intent(this, javaClass)
                    intent.putExtra(KEY_CMD, CMD_START)
                    startService(intent)
                }
            } catch (e: Exception) {
                Util.debugLog("SR start fail.", e)
                screenRecorderClient?.onResult(
                    RecordError.OTHER_ERROR.toCode(),
                    "SR start fail: ${Util.throwableToMsg(e)}"
                )
                doStopService(service)
            }
        }

        override fun stop() {
            try {
                val stopResult = ScreenRecorderHolder.stop()

                // The holder's result is copied into a HashMap before being passed to onStop.
                val otherAttr = HashMap<String, String>()
                otherAttr.putAll(stopResult)
                // Without a client the stop attributes are dropped, but the service is still
                // stopped.
                if (screenRecorderClient == null) {
                    Util.debugLog("stop 未能获取有效的客户端 proxy")
                } else {
                    screenRecorderClient!!.onStop(otherAttr)
                }
                doStopService(service)
            } catch (e: Exception) {
                Util.debugLog("SR stop fail.", e)
                screenRecorderClient?.onResult(
                    RecordError.OTHER_ERROR.toCode(),
                    "SR stop fail: ${Util.throwableToMsg(e)}"
                )
                doStopService(service)
            }
        }

        // Stopping goes through a CMD_STOP intent, so the stopForeground and stopSelf calls stay
        // in onStartCommand.
        private fun doStopService(service: Service?) {
            Util.debugLog("stop doStopService: $service")
            service?.apply {
                val intent = Intent(this, javaClass)
                intent.putExtra(KEY_CMD, CMD_STOP)
                startService(intent)
            }
        }

        override fun fetchRecordingTimestamp() = ScreenRecorderHolder.fetchRecordingTimestamp()

        var service: Service? = null
        var screenRecorderClient: IScreenRecorderClient? = null
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onStartCommand(service: Service, intent: Intent?, flags: Int, startId: Int): Int {
        // The -100 default is used only in this log, to show a missing cmd extra.
        Util.debugLog("${Objects.hashCode(service)}  收到命令: $intent, cmd: ${intent?.getIntExtra(KEY_CMD, -100)}")
        if (intent == null) {
            Util.debugLog("收到的intent is null.")
            return Service.START_NOT_STICKY
        }
        val cmd = intent.getIntExtra(KEY_CMD, CMD_EMPTY)
        when (cmd) {
            CMD_PREPARE -> {
                val notification = NotificationHelper.buildNotification(service.application, "Recording screen.")
                notification?.let {
                    // If no notification could be built, startForeground is skipped.
                    service.startForeground(211, it)
                }
                mpData = intent.getParcelableExtra("data")
                // Quality.inited limits quality setup and the ping thread to the first PREPARE in
                // the process. Missing bitrate extras default to 0.
                if (!Quality.inited) {
                    Quality.init(
                        service.application, ScreenRecordHandler.debug, ScreenRecordHandler.highBitRateFactor,
                        ScreenRecordHandler.baseBitRateFactor, ScreenRecordHandler.lowBitRateFactor,
                        intent.getIntExtra(KEY_RECORD_HIGH_BITRATE, 0),
                        intent.getIntExtra(KEY_RECORD_BASE_BITRATE, 0),
                        intent.getIntExtra(KEY_RECORD_LOW_BITRATE, 0),
                    )
                    val mainProcess = intent.getStringExtra(KEY_MAIN_PROCESS_NAME)
                    startPingMainProcess(service.application, mainProcess)
                }
                Util.debugLog("prepareSuccessCount = $prepareSuccessCount, checkReuseAuthResult = $checkReuseAuthResult, hasCheckResult = $hasCheckResult")
                // For example, on a first PREPARE with prepareSuccessCount 0 the check is skipped.
                // With a count of 1, checkReuseAuthResult true and no earlier check, it runs
                // exactly once.
                if (prepareSuccessCount > 0 && checkReuseAuthResult && !hasCheckResult) {
                    hasCheckResult = true
                    if (!isValidRecordPermissions(service)) {
                        // An unusable token relaunches recordIntent, which needs NEW_TASK when
                        // started from a service. The client gets no prepare result on this path.
                        ScreenRecordHandler.recordIntent.apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            service.startActivity(this)
                        }
                        return Service.START_NOT_STICKY
                    }
                }
                val clientBundle = intent.getBundleExtra("client")
                // The client binder arrives inside a Bundle. A call failure, for example when the
                // main process is gone, is only logged.
                with(IScreenRecorderClient.Stub.asInterface(clientBundle?.getBinder("client"))) {
                    try {
                        onPrepareResult(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Util.errorLog("onStartCommand client.onPrepareResult出错，主进程可能被kill")
                    }
                }
            }
            CMD_START -> {
            }
            CMD_STOP -> {
                // Passing true also removes the foreground notification.
                service.stopForeground(true)
                service.stopSelf()
            }
            else -> {
                Util.debugLog("SRService 收到不应该的cmd")
            }
        }
        return Service.START_NOT_STICKY
    }

    private fun isValidRecordPermissions(context: Context): Boolean {
        if (mpData == null) {
            return false
        }
        try {
            // A missing manager counts as invalid without changing needReapply.
            val mpm = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager? ?: return false
            // The token must yield a projection twice in a row to be accepted; if either call
            // throws, the token is treated as not reusable.
            mpm.getMediaProjection(Activity.RESULT_OK, mpData!!).stop()
            mpm.getMediaProjection(Activity.RESULT_OK, mpData!!).stop()
            needReapply = false
        } catch (e: Throwable) {
            e.printStackTrace()
            needReapply = true
            Util.errorLog("isValidRecordPermission error: maybe the mpData can't be reuse", e)
            return false
        }
        return true
    }

    // 主进程存活检测
    private fun startPingMainProcess(app: Application, mainProcessName: String?) {
        // The thread is never quit. The handler below re-posts to itself, so it checks for as long
        // as the process lives.
        val workerThread = HandlerThread("sr-ping")
        workerThread.start()
        object : Handler(workerThread.looper) {
            override fun handleMessage(msg: Message) {
                // Without an ActivityManager the check cannot run, so recording is stopped and
                // this process exits.
                val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                if (am == null) {
                    Util.errorLog("startPingMainProcess(), app.getSystemService(Context.ACTIVITY_SERVICE) return null")
                    ScreenRecorderHolder.stop()
                    exitProcess(0)
                }

                // A null or empty main process name falls back to the package name.
                val processName = if (mainProcessName.isNullOrEmpty()) {
                    app.packageName
                } else {
                    mainProcessName
                }
                // 获取不到进程列表时视为主进程仍存活
                val alive = am.runningAppProcesses?.any { it.processName == processName } ?: true
                if (!alive) {
                    Util.errorLog("ScreenRecorderHolder, Main process($processName) quit. We have to quit as well.")
                    ScreenRecorderHolder.stop()
                    exitProcess(0)
                }
                // Schedules the next check 1000 ms later.
                sendEmptyMessageDelayed(0, 1000)
            }
        }.obtainMessage().sendToTarget()
    }

    override fun onBind(service: Service, intent: Intent?): IBinder? {
        // Each bind overwrites the stored service and receives the same binder.
        screenRecorderImpl.service = service
        return screenRecorderImpl
    }
}
