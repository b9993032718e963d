/*
 * Drives one screen recording session from setup to result, and picks one of three recorder
 * proxies for the session. prepare stores the activity, wraps the caller's callback and builds the
 * output paths, then picks a proxy from the settings and moves the state to PREPARED.
 * startScreenRecord checks and adjusts the user config, starts the proxy and, for REALTIME audio,
 * an AudioRecorder, then sets RECORDING. stopScreenRecord either records the finished video in
 * RecordManager or goes through onFail. Proxy events come back through recordProxyCallback, and
 * onFail is the single path that moves to FAILED and reports the error once.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.bytedance.grecorder.base.NativeLibLoader
import com.bytedance.grecorder.base.api.CustomLoader
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.Data
import com.bytedance.ttgame.module.screenrecord.EmptyActivityLifecycleCallbacks
import com.bytedance.ttgame.module.screenrecord.ProcessTracker
import com.bytedance.ttgame.module.screenrecord.RecordError
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.Util.debugLog
import com.bytedance.ttgame.module.screenrecord.Util.debugRecordMonitor
import com.bytedance.ttgame.module.screenrecord.Util.errorLog
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.recordFinish
import com.bytedance.ttgame.module.screenrecord.recordStart
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.IRecordService
import com.bytedance.ttgame.module.screenrecord.api.IRecorder
import com.bytedance.ttgame.module.screenrecord.api.IRecorderProxyCallback
import com.bytedance.ttgame.module.screenrecord.api.Quality as RecordQuality
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig
import com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordResult
import com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.recoder.audio.AudioRecordCallback
import com.bytedance.ttgame.module.screenrecord.recoder.audio.AudioRecorder
import com.bytedance.ttgame.record.video.base.NativeLibLoader as AudioNativeLibLoader
import com.bytedance.ttgame.record.video.GameCapture

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Holds the state for one recording session at a time: paths, config, proxy and callbacks are
 * overwritten by each prepare and start call, so two sessions cannot overlap in one instance.
 */
class RecordService : IRecordService {

    /**
     * Moves UNPREPARED to PREPARED in prepare, then to RECORDING in startScreenRecord, then to
     * FINISHED in stopScreenRecord or to FAILED in onFail; only prepare moves the state out of
     * FINISHED or FAILED.
     */
    private var state = RecordState.UNPREPARED
    /**
     * Channel label sent with the ProcessTracker record start and end events; prepare sets it to
     * "ulien" for the ByteREC and Ulien proxies and to "system" otherwise.
     */
    private var mHLRecordType: String = "system"

    companion object {
        /**
         * File name prefixes for the video and audio that one session writes; prepare adds an
         * underscore and the same millisecond timestamp to both.
         */
        const val ORG_MP4_PREFIX = "org_screen_record"
        const val ORG_WAV_PREFIX = "org_audio"
        const val VE_RES_DIR = "ve_res_dir"
        var enableInnerRecord = false
        /**
         * Set by isSupported to 1, 2 or 3 for the device blacklist, the disable_record setting and
         * the block_list_model match; any non-zero value makes startScreenRecord fail and is
         * added, times 1000, to the monitor codes for failed start and stop.
         */
        var unsupportedReason = 0

        /**
         * The session states that ensureState checks before start and stop.
         */
        enum class RecordState {
            UNPREPARED, PREPARED, RECORDING, FINISHED, FAILED
        }
    }

    /**
     * Set in prepare; getRecordSourceVideo and getPureRecordVideo test isInitialized on it to
     * detect that prepare was never called.
     */
    lateinit var app: Application
    /**
     * Output video path for the current session, rebuilt on every prepare and handed to the
     * proxy's start.
     */
    lateinit var orgMp4Path: String
    /**
     * Output WAV path; used as userConfig.audioPath and by AudioRecorder only when the audio
     * engine is REALTIME.
     */
    var orgAudioPath: String = ""
    lateinit var editorResPath: String

    //录制成功结束后变为 true，prepare 时重置
    var hasAvailScreenRecordVideo = false

    /**
     * Wall-clock start time given to startScreenRecord; its string form is the round id that start
     * returns and the RecordManager.mRecordMaps key that stop writes.
     */
    var startMills = 0L

    /**
     * Created only for REALTIME audio in startScreenRecord and stopped by release.
     */
    var audioRecorder: AudioRecorder? = null

    /**
     * Config of the latest start call after the fps checks; stop stores it in the RecordInfo it
     * creates.
     */
    var userConfig: RecordConfig? = null
    /**
     * Guards init so the native library loaders are installed at most once per instance, even
     * though isSupported calls init each time.
     */
    var isLoadedSo = false
    /**
     * Receives an onApiEnter and an onApiExit for each public API call; every return path below
     * pairs the two, so a new early return needs its own onApiExit.
     */
    val moduleApiMonitor = ModuleApiMonitor()

    //提供给用户的回调
    var userCallback: ScreenRecordCallback? = null
    /**
     * Component of the activity passed to prepare; the lifecycle callback compares paused
     * activities against it.
     */
    lateinit var mainActivityComponentName: ComponentName

    /**
     * Proxy chosen by the latest prepare; startScreenRecord uses it with !!, so start needs a
     * prior prepare.
     */
    var screenRecorderProxy: IRecorder? = null

    //本次拉起渠道
    private var mRecordType = 0

    /**
     * Counts prepare successes reported through the wrapped callback; sent as an extra to
     * ScreenRecordHandlerActivity on the system recording path.
     */
    private var mPrepareSuccessCount = 0

    /**
     * Registered only while recording: start registers it and stop unregisters it. If the prepared
     * activity pauses during RECORDING, the session fails with EXIT_OR_OUT_OF_MEMORY, which stops
     * the proxy through onFail.
     */
    var lifecycleCallback: EmptyActivityLifecycleCallbacks = object : EmptyActivityLifecycleCallbacks() {
        override fun onActivityPaused(activity: Activity) {
            debugLog("Check current activity paused, activity_name: " + activity.componentName)
            if (mainActivityComponentName == activity.componentName) {
                debugLog("Hit current activity, state: " + state.toString())
                if (state == RecordState.RECORDING) {
                    onFail(RecordError.EXIT_OR_OUT_OF_MEMORY)
                }
            }
        }
    }

    /**
     * Routes native library loading for the two recording libraries through the loader from
     * ReplayManager, when one is present.
     */
    override fun init(context: Context) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "init", arrayOf("android.content.Context"), "void")
        //仅首次调用时设置 so 加载器
        if (!isLoadedSo) {
            // A safe cast, so a loader of another type yields null and no hook is installed;
            // isLoadedSo is still set below, so a later call does not try again.
            val libraryLoader: ILibraryLoader? = ReplayManager.getLibraryLoader() as? ILibraryLoader
            if (libraryLoader != null) {
                // Loader hook for the NativeLibLoader used by the in-process recorder. An
                // exception from the library loader is caught, printed and only logged with the
                // result.
                NativeLibLoader.setsLibraryLoader(object : CustomLoader {
                    override fun loadLibrary(sharedLibName: String): Boolean {
                        debugLog("InnerRecord load lib: $sharedLibName")
                        var result = false
                        try {
                            debugLog("use IScreenRecordService.getLibraryLoader() load")
                            result = libraryLoader.loadLibrary(sharedLibName)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                        debugLog("InnerRecord load lib: $sharedLibName, ret: $result")
                        return true
                    }
                })

                // Set together with the loader hook so it applies only when a library loader was
                // found.
                GameCapture.setInitHookOption(1)

                // Same delegation for the audio library loader, wrapped in HookAwareLibLoader; a
                // null library name skips the load and only returns.
                AudioNativeLibLoader.delegate = AudioNativeLibLoader.HookAwareLibLoader(object : AudioNativeLibLoader.LibraryLoader {
                    override fun load(sharedLibName: String?): Boolean {
                        if (sharedLibName != null) {
                            debugLog("UlienRecord load lib: $sharedLibName")
                            var result = false
                            try {
                                debugLog("use IScreenRecordService.getLibraryLoader() load")
                                result = libraryLoader.loadLibrary(sharedLibName)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                            debugLog("UlienRecord load lib: $sharedLibName, ret: $result")
                        }
                        return true
                    }
                })
            }
            isLoadedSo = true
        }
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "init", arrayOf("android.content.Context"), "void")
    }

    /**
     * Runs the checks in order and returns false at the first that fails: API level below 21,
     * device blacklist, the disable_record setting, block_list_model, and then no HIGH quality
     * after Quality.init. Passing all of them also calls init.
     */
    override fun isSupported(activity: Activity): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
        // Returns here without setting unsupportedReason, as does the Quality.HIGH check below.
        if (Build.VERSION.SDK_INT < 21) {
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
            return false
        }

        //设备黑名单内的机器不支持录屏
        if (Data.UNSUPPORTED_DEVICE.contains(Build.MANUFACTURER + "/" + Build.MODEL)) {
            // The blacklist key is manufacturer and model joined by a slash, for example
            // "Maker/M1"; only an exact entry in Data.UNSUPPORTED_DEVICE sets 1.
            unsupportedReason = 1
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
            return false
        }
        //是否开启禁止录屏配置生效
        if (ScreenRecordSettings.mSettings?.optBoolean("disable_record", false) == true) {
            // True only when the settings exist and disable_record is true; missing settings or a
            // missing key fall through.
            unsupportedReason = 2
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
            return false
        }

        // block_list_model is read as a single string and tested with a substring match on
        // Build.MODEL, so a list "A1,B2" matches model "B2"; missing settings give null and skip
        // the check.
        val fixBlockList = ScreenRecordSettings.mSettings?.optString("block_list_model", "")
        // The substring match also hits a model whose name is part of a longer entry, for example
        // model "A" against "A1,B2".
        if (fixBlockList?.contains(Build.MODEL) == true) {
            unsupportedReason = 3
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
            return false
        }

        // Quality is built from the settings factors and the bitrates stored by setRecordBitrate,
        // so setRecordBitrate must come before isSupported for its values to be used.
        Quality.init(
            activity.application,
            ReplayManager.debug,
            ScreenRecordSettings.highBitRateFactor(),
            ScreenRecordSettings.baseBitRateFactor(),
            ScreenRecordSettings.lowBitRateFactor(),
            RecordCmdHandler.recordHighBitrate,
            RecordCmdHandler.recordBaseBitrate,
            RecordCmdHandler.recordLowBitrate
        )
        // A null HIGH quality after init is treated as unsupported.
        if (Quality.HIGH == null) {
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
            return false
        }
        // Installs the native loaders as a side effect of a passing support check; the isLoadedSo
        // guard limits this to the first time.
        init(activity as Context)

        val result = true
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
        return result
    }

    /**
     * Captures the activity, resets the session, chooses a proxy and asks it to prepare. The
     * result arrives later through recordProxyCallback.onPrepareResult and then through the
     * wrapped user callback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun prepare(activity: Activity, callback: ScreenRecordCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "prepare", arrayOf("android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"), "void")
        debugRecordMonitor("prepare", 0, 0, null, 0, "setting:" + ScreenRecordSettings.mSettings, mRecordType)
        //保存当前 application
        app = activity.application

        // Must be set before start registers the lifecycle callback, which reads it on every
        // pause.
        mainActivityComponentName = activity.componentName

        // Reports that the permission prompt is shown; the wrapper below reports its result.
        ProcessTracker.teaHLPermissionPopShow()

        //对外回调 Hook, 上报 Tea
        userCallback = object : ScreenRecordCallback {
            // Counts successes for the handler activity extra and reports the prompt result as "1"
            // or "0" before it calls the caller's callback.
            override fun onPrepareResult(success: Boolean) {
                if (success) {
                    mPrepareSuccessCount++
                }
                ProcessTracker.teaHLPermissionPopResult(if (success) "1" else "0")
                callback.onPrepareResult(success)
            }

            // Reports the finish code and a 1 or 0 success flag, then passes the result to the
            // caller.
            override fun onResult(result: ScreenRecordResult) {
                recordFinish(result.gsdkError.code, if (result.gsdkError.isSuccess) 1 else 0)
                callback.onResult(result)
            }

        }

        //待录制视频重制
        hasAvailScreenRecordVideo = false

        // initDirs must set StorageManager.rootDir, because the next step dereferences it with !!.
        StorageManager.initDirs(app)
        //初始化录制相关 path 路径
        val currentTimeMillis = System.currentTimeMillis()
        // Both paths share one timestamp, so timestamp 12345 gives org_screen_record_12345.mp4 and
        // org_audio_12345.wav in the same directory.
        val orgDirs = StorageManager.rootDir!!
        if (!orgDirs.exists()) {
            orgDirs.mkdirs()
        }
        //初始化
        orgMp4Path = File(orgDirs, ORG_MP4_PREFIX + "_" + currentTimeMillis + ".mp4").absolutePath
        // Rebuilt on every prepare, so a later prepare does not overwrite the files of a finished
        // session.
        orgAudioPath =
            File(orgDirs, ORG_WAV_PREFIX + "_" + currentTimeMillis + ".wav").absolutePath
        // Taken from externalCacheDir, under VE_RES_DIR.
        editorResPath = File(app.externalCacheDir, VE_RES_DIR).absolutePath

        // Set before the proxy prepares, so a start issued before the prepare result arrives still
        // passes the state check.
        state = RecordState.PREPARED

        // isSupported runs again here, which can set unsupportedReason. The in-process branch
        // needs both the support checks and the ByteREC setting; any failure takes the system
        // branch.
        if (isSupported(activity) && isSupportInnerRecord()) {
            // The Ulien proxy is used only when enable_ulien_record_in_inner equals 1; a missing
            // key or missing settings give the ByteREC proxy.
            val enableUlien = try {
                ScreenRecordSettings.mSettings?.optInt("enable_ulien_record_in_inner", 0) == 1
            } catch (e: Throwable) {
                errorLog("catch JSONException, error message is " + e.message)
                true
            }
            if (enableUlien) {
                debugLog("Use Ulien Record Proxy")
                // Sets recording type 3, which identifies the Ulien proxy in every
                // debugRecordMonitor call of this session.
                mRecordType = 3
                screenRecorderProxy = UlienRecorderProxy(recordProxyCallback).apply {
                    prepare(activity)
                }
            } else {
                debugLog("Use ByteREC Record Proxy")
                // Sets type 1 for the ByteREC proxy.
                mRecordType = 1
                screenRecorderProxy = ByteRECRecorderProxy(recordProxyCallback).apply {
                    prepare(activity)
                }
            }
        } else {
            // The same choice on the system branch, read from enable_ulien_record_in_sys.
            val enableUlienSys = try {
                ScreenRecordSettings.mSettings?.optInt("enable_ulien_record_in_sys", 0) == 1
            } catch (e: Throwable) {
                errorLog("catch JSONException, error message is " + e.message)
                true
            }
            if (enableUlienSys) {
                debugLog("Use Ulien Record Proxy")
                mRecordType = 3
                screenRecorderProxy = UlienRecorderProxy(recordProxyCallback).apply {
                    prepare(activity)
                }
            } else {
                debugLog("Use Screen Record Proxy")
                // Type 0 marks the system proxy; only this path launches
                // ScreenRecordHandlerActivity.
                mRecordType = 0
                // Here prepare on the proxy does not finish the setup alone; the handler activity
                // started below receives the proxy as a binder and the settings it needs as
                // extras.
                screenRecorderProxy = ScreenRecorderProxy(recordProxyCallback).apply {
                    prepare(activity)
                }

                val intent = Intent(app, ScreenRecordHandlerActivity::class.java)
                intent.putExtra("debug", ReplayManager.debug)
                // Falls back to ReplayManager's main process name when setMainProcessName was
                // never called or got an empty name.
                if (RecordCmdHandler.mainProcessName.isNullOrEmpty()) {
                    RecordCmdHandler.mainProcessName = ReplayManager.mainProcessName
                }
                // The bitrates and factors sent here are the same values that isSupported passed
                // to Quality.init.
                intent.putExtra("main_process_name", RecordCmdHandler.mainProcessName)
                intent.putExtra("record_high_bitrate", RecordCmdHandler.recordHighBitrate)
                intent.putExtra("record_base_bitrate", RecordCmdHandler.recordBaseBitrate)
                intent.putExtra("record_low_bitrate", RecordCmdHandler.recordLowBitrate)
                intent.putExtra("record_enable_egl_render", ScreenRecordSettings.enableEGLRender())
                intent.putExtra("record_prepare_success_count", mPrepareSuccessCount)
                intent.putExtra("screen_record_high_bit_rate_factor", ScreenRecordSettings.highBitRateFactor())
                intent.putExtra("screen_record_base_bit_rate_factor", ScreenRecordSettings.baseBitRateFactor())
                intent.putExtra("screen_record_low_bit_rate_factor", ScreenRecordSettings.lowBitRateFactor())
                intent.putExtra("check_reuse_auth_result", ScreenRecordSettings.checkReuseAuthResult())
                // The proxy goes in as a binder inside a Bundle under "client", so the handler
                // activity can report back to the same object.
                val bundle = Bundle()
                bundle.putBinder(
                    "client", screenRecorderProxy as ScreenRecorderProxy
                )
                intent.putExtra("client_bundle", bundle)
                // Started from the caller's activity, which is also the activity the lifecycle
                // callback watches during recording.
                activity.startActivity(intent)
            }
        }

        // 通知 TEA 录屏渠道
        mHLRecordType = when (screenRecorderProxy) {
            is ByteRECRecorderProxy, is UlienRecorderProxy -> "ulien"
            else -> "system"
        }
        // At this point the channel label matches the chosen proxy, and state is PREPARED whatever
        // branch ran.
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "prepare", arrayOf("android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"), "void")
    }

    /**
     * Uses the current time as both the start time and the round id it returns.
     */
    override fun startScreenRecord(config: RecordConfig): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "startScreenRecord", arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
        val result = startScreenRecord(System.currentTimeMillis(), config)
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "startScreenRecord", arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
        return result
    }

    /**
     * Returns the round id, which is startMills as a string, or an empty string on any failure;
     * each failure also goes through onFail, so the user callback gets an error result.
     */
    override fun startScreenRecord(startMills: Long, userConfig: RecordConfig): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "startScreenRecord", arrayOf("long", "com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
        //检查用户是否配置正确
        if (userConfig.fps <= 0 || userConfig.fps > 60) {
            //帧率取值再 1 -- 60
            userConfig.fps = 30
        }

        //按线上配置强制录制帧率
        when (userConfig.quality) {
            // The setting override runs after the range check, so fps 90 first becomes 30, then
            // becomes 45 when high_force_fps is 45; without the key the checked value stays.
            RecordQuality.HIGH -> {
                // has() is checked first, so the 30 defaults below apply only to a key present
                // with a non-numeric value.
                if (ScreenRecordSettings.mSettings != null && ScreenRecordSettings.mSettings!!.has("high_force_fps")) {
                    userConfig.fps = ScreenRecordSettings.mSettings?.optInt("high_force_fps", 30) ?: 30
                }
            }
            RecordQuality.BASE -> {
                if (ScreenRecordSettings.mSettings != null && ScreenRecordSettings.mSettings!!.has("base_force_fps")) {
                    userConfig.fps = ScreenRecordSettings.mSettings?.optInt("base_force_fps", 30) ?: 30
                }
            }
            RecordQuality.LOW -> {
                if (ScreenRecordSettings.mSettings != null && ScreenRecordSettings.mSettings!!.has("low_force_fps")) {
                    userConfig.fps = ScreenRecordSettings.mSettings?.optInt("low_force_fps", 30) ?: 30
                }
            }
            else -> {
            }
        }

        // Only REALTIME audio records to this session's WAV path; other engines keep the audioPath
        // the caller set.
        if (userConfig.audioEngineType == AudioEngineType.REALTIME) {
            userConfig.audioPath = orgAudioPath
        }

        // Stored before the state check, so even a rejected start leaves this config for stop to
        // record.
        this.userConfig = userConfig
        this.startMills = startMills
        debugRecordMonitor("start", 0, 0, startMills.toString(), 0, "config: $userConfig", mRecordType)
        // Start events are reported before the checks, so every call counts, failed ones included.
        recordStart()
        // Needs PREPARED and a zero unsupportedReason; a second start while RECORDING or after
        // FINISHED fails here.
        if (!ensureState(
                arrayOf(RecordState.PREPARED),
                "startScreenRecord"
            ) || unsupportedReason != 0
        ) {
            ProcessTracker.teaHLRecordStart(mHLRecordType, RecordError.UN_PREPARE.toCode().toString())
            // The monitor code folds in the reason: unsupportedReason 2 gives 10 + 2 × 1000 =
            // 2010; zero gives 10.
            debugRecordMonitor("start", 2, 10 + unsupportedReason * 1000, startMills.toString(), 0, "reason: not prepared, status: $state", mRecordType)
            // Moves the state to FAILED, so a new prepare is needed before another start.
            onFail(RecordError.UN_PREPARE)
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "startScreenRecord", arrayOf("long", "com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
            return ""
        }

        // 调试模式下提示输出地址
        if (ReplayManager.debug) {
            // Posted to the main looper so the toast is made on the UI thread whatever thread
            // calls start.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(app, "输出视频地址：$orgMp4Path", Toast.LENGTH_LONG).show()
            }
        }


        // The !! needs a prior prepare; the proxy's start returns 0 on success, and any other
        // value fails the session and goes into the monitor event as its code.
        screenRecorderProxy!!.apply {
            val startRet = start(userConfig, orgMp4Path, startMills.toString())
            if (startRet != 0) {
                ProcessTracker.teaHLRecordStart(mHLRecordType, RecordError.OTHER_ERROR.toCode().toString())
                debugRecordMonitor("start", 2, startRet, startMills.toString(), 0, "proxy start failed", mRecordType)
                onFail(RecordError.OTHER_ERROR)
                moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "startScreenRecord", arrayOf("long", "com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
                return ""
            }
        }
        // Reached only after the proxy started; audio starts after video, so a failed video start
        // never creates an AudioRecorder.
        ProcessTracker.teaHLRecordStart(mHLRecordType)
        if (userConfig.audioEngineType == AudioEngineType.REALTIME) {
            // Each session gets its own recorder and callback; the two paths are copied into the
            // callback now, so a later prepare does not change which files it compares.
            audioRecorder = AudioRecorder(orgAudioPath, object :
                AudioRecordCallback {

                // 记录本次录制的视频与音频路径
                var mOrgVideoPath = orgMp4Path
                var mOrgAudioPath = orgAudioPath

                // Forwards each audio recorder event with its code and message to the
                // gsdk_replay_ulien_audio_record monitor.
                override fun onEvent(eventName: String, errorCode: Int, errorMsg: String) {
                    debugLog("AudioRecorder onEvent() called with: event = $eventName, errorCode = $errorCode, errorMsg = $errorMsg")
                    val category = mutableMapOf<String, Any>(
                        "event_name" to eventName,
                        "error_code" to errorCode,
                        "error_msg" to errorMsg
                    )
                    Util.monitor("gsdk_replay_ulien_audio_record", category)
                }

                // After the audio ends, waits two seconds on the io scheduler, then reports the
                // video duration minus the audio duration; for example 60000 and 59800 report 200.
                @SuppressLint("CheckResult")
                override fun onFinished(outAudioPath: String) {
                    debugLog("AudioRecorder onFinished() called with: outAudioPath = $outAudioPath")
                    Observable.timer(2, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe {
                            // Util.getLocalVideoDuration reads both the video and the WAV file, so
                            // the two values can be compared.
                            val videoTemp = Util.getLocalVideoDuration(mOrgVideoPath)
                            val audioTemp = Util.getLocalVideoDuration(mOrgAudioPath)

                            Util.monitor("gsdk_replay_video_audio_diff_duration",
                                mutableMapOf<String, Any>("audio_type" to AudioEngineType.toInt(userConfig.audioEngineType)),
                                mutableMapOf<String, Any>("duration" to (videoTemp - audioTemp))
                            )
                            debugLog("gsdk_replay_video_audio_diff_duration diff: ${videoTemp - audioTemp}")
                        }
                }
            })
            audioRecorder?.start()
        }


        // Set only after the proxy and audio have started; until then the lifecycle callback and
        // fetchCurrentRecordingTimestamp see a non-recording state.
        state = RecordState.RECORDING

        // Registered after RECORDING is set; stopScreenRecord unregisters it on every path.
        app.registerActivityLifecycleCallbacks(lifecycleCallback)

        debugRecordMonitor("start", 2, 0, startMills.toString(), 0, "startMillis: $startMills, $orgMp4Path", mRecordType)
        // This string is also the RecordManager.mRecordMaps key that stopScreenRecord writes.
        val result = startMills.toString()
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "startScreenRecord", arrayOf("long", "com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
        return result
    }

    /**
     * Returns the proxy's timestamp only while RECORDING with a proxy; otherwise logs and returns
     * 0.
     */
    override fun fetchCurrentRecordingTimestamp(): Long {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "fetchCurrentRecordingTimestamp", arrayOf(), "long")
        return if (state == RecordState.RECORDING && screenRecorderProxy != null) {
            val ret = screenRecorderProxy!!.fetchCurrentRecordingTimestamp()
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "fetchCurrentRecordingTimestamp", arrayOf(), "long")
            ret
        } else {
            debugLog("没有在录屏")
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "fetchCurrentRecordingTimestamp", arrayOf(), "long")
            0L
        }
    }

    /**
     * Records the session in RecordManager at once, then either finishes it or fails it; the
     * lifecycle callback is removed in both cases.
     */
    override fun stopScreenRecord() {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "stopScreenRecord", arrayOf(), "void")
        debugRecordMonitor("end", 0, 0, startMills.toString(), 0, null, mRecordType)
        var duration = 0L
        // Skipped when no start ever set startMills; a session that started 95400 ms ago reports
        // 95, because duration / 1000 is integer division.
        if (startMills > 0) {
            duration = System.currentTimeMillis() - startMills
            val durationMap = mapOf("duration" to duration / 1000)
            Util.monitor("gsdk_replay_record_duration", 0, durationMap)
        }
        // 立刻入库 RecordInfo
        debugLog("stop screen record.")
        // The entry exists before the stop result is known; the path stays unset until the stop
        // succeeds, and the failure branch removes the entry.
        val info = RecordManager.RecordInfo(null, userConfig)
        RecordManager.mRecordMaps[startMills.toString()] = info
        // Needs RECORDING and a proxy stop that returns true; stop after a failure or a second
        // stop takes the failure branch.
        if (ensureState(arrayOf(RecordState.RECORDING), "stopScreenRecord") && release()) {
            ProcessTracker.teaHLRecordEnd(mHLRecordType, "1")
            // 调试模式下提示文件地址
            if (ReplayManager.debug) {
                debugLog("orgMp4Path = $orgMp4Path")
                Toast.makeText(
                    app,
                    "录屏结束, 文件地址：$orgMp4Path",
                    Toast.LENGTH_LONG
                ).show()
            }
            // Status 0 goes to the same monitor event that onFail fills with error codes.
            Util.monitor("gsdk_replay_record_status_all", 0)
            // Filled in only after a stop that succeeded, so lookups by round id find a path only
            // for complete recordings.
            info.orgMp4Path = orgMp4Path
            // The success result is delayed 300 ms on the main thread; state is already FINISHED
            // when it runs.
            Handler(Looper.getMainLooper())
                .postDelayed(
                    {
                        userCallback?.onResult(ScreenRecordResult(WrapperGSDKError.toSuccess()))
                    }, 300
                )
            state = RecordState.FINISHED
            debugRecordMonitor("end", 2, 0, startMills.toString(), duration, null, mRecordType)
            // Set only on this success path; prepare clears it.
            hasAvailScreenRecordVideo = true
        } else {
            // Removes the entry added above, so the round id of a failed session finds nothing.
            RecordManager.mRecordMaps.remove(startMills.toString())
            // Uses base 20 to tell stop failures from start failures: reason 0 gives 20, reason 3
            // gives 3020.
            debugRecordMonitor("end", 2, 20 + unsupportedReason * 1000, startMills.toString(), duration, null, mRecordType)
            // If the state is already FAILED, onFail only logs, so an earlier error result is not
            // sent a second time.
            onFail(RecordError.OTHER_ERROR)
        }
        // Runs on both paths, including a stop with no matching start.
        app.unregisterActivityLifecycleCallbacks(lifecycleCallback)
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "stopScreenRecord", arrayOf(), "void")
    }

    /**
     * Stops audio first and then video; returns the proxy's stop result, and false when no proxy
     * exists or either stop throws.
     */
    private fun release(): Boolean {
        return try {
            audioRecorder?.stop()
            // A null proxy gives false, which fails stopScreenRecord.
            screenRecorderProxy?.stop() ?: false
        } catch (e: Exception) {
            debugLog("release error", e)
            e.printStackTrace()
            false
        }
    }

    /**
     * Looks up the recorded video for a round id through RecordManager with false as the flag;
     * getPureRecordVideo makes the same call with true.
     */
    override fun getRecordSourceVideo(roundId: String?, callback: GetRecordVideoCallback?) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getRecordSourceVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
        // A null round id gets code -120004 with an empty round id and path, and no lookup.
        if (roundId == null) {
            debugLog("call getRecordSourceVideo, roundId = null not associate with a record!")
            callback?.onResult(
                RecordVideoResult(
                    "",
                    "",
                    WrapperGSDKError(-120004)
                )
            )
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getRecordSourceVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
            return
        }

        // Without prepare there is no application to pass to RecordManager, so the callback gets
        // -129999 with the round id.
        if (!this::app.isInitialized) {
            debugLog("call getRecordSourceVideo, did not call prepare before!")
            callback?.onResult(
                RecordVideoResult(
                    roundId,
                    "",
                    WrapperGSDKError(-129999)
                )
            )
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getRecordSourceVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
            return
        }
        // The result reaches the callback through RecordManager; a null callback is passed on as
        // it is.
        RecordManager.getRecordSourceVideo(app, roundId, false, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getRecordSourceVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
    }

    /**
     * Same checks and error codes as getRecordSourceVideo; only the flag given to RecordManager
     * differs.
     */
    override fun getPureRecordVideo(roundId: String?, callback: GetRecordVideoCallback?) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getPureRecordVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
        if (roundId == null) {
            debugLog("call getRecordSourceVideo, roundId = null not associate with a record!")
            callback?.onResult(
                RecordVideoResult(
                    "",
                    "",
                    WrapperGSDKError(-120004)
                )
            )
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getPureRecordVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
            return
        }
        if (!this::app.isInitialized) {
            debugLog("call getRecordSourceVideo, did not call prepare before!")
            callback?.onResult(
                RecordVideoResult(
                    roundId,
                    "",
                    WrapperGSDKError(-129999)
                )
            )
            moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getPureRecordVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
            return
        }
        // True here selects the other lookup mode in RecordManager.
        RecordManager.getRecordSourceVideo(app, roundId, true, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getPureRecordVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
    }

    /**
     * The one place that sets FAILED. Only the first failure of a session reports the end event,
     * stops the recorders, counts the error and posts the error result; later calls only log until
     * prepare resets the state.
     */
    fun onFail(error: RecordError, errorMsg: String = "") {
        if (state != RecordState.FAILED) {
            ProcessTracker.teaHLRecordEnd(mHLRecordType, "0", error.toCode().toString())
            errorLog("First Fail!!!, error: $error, msg: $errorMsg")
            // Set before release, so a failure raised while stopping finds FAILED and does not
            // report again.
            state = RecordState.FAILED
            release()
            Util.monitor("gsdk_replay_record_status_all", error.toCode(), null, errorMsg)
            // Posted to the main thread, the same thread as the success result in
            // stopScreenRecord.
            Handler(Looper.getMainLooper())
                .post {
                    userCallback?.onResult(ScreenRecordResult(error.toGSDKError()))
                }
        } else {
            debugLog("Fail again!!!")
        }
    }

    /**
     * Returns true when the current state is one of the expected states; otherwise it logs the
     * action name with the state and returns false, and the caller handles the failure.
     */
    private fun ensureState(expectedStates: Array<RecordState>, msg: String = "", fail: Boolean = true): Boolean {
        for (expectedState in expectedStates) {
            if (state == expectedState) return true
        }
        debugLog("Action($msg) failed!. Wrong current state $state")
        return false
    }

    /**
     * Reads the ByteREC flag from ScreenRecordSettings; prepare uses it with isSupported to choose
     * an in-process proxy.
     */
    override fun isSupportInnerRecord(): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupportInnerRecord", arrayOf(), "boolean")
        val result = ScreenRecordSettings.isUseByteREC()
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "isSupportInnerRecord", arrayOf(), "boolean")
        return result
    }

    /**
     * Writes ScreenRecordSettings.useByteREC; only proxies chosen by a later prepare are affected.
     */
    override fun setUsingInnerRecord(use: Boolean) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "setUsingInnerRecord", arrayOf("boolean"), "void")
        ScreenRecordSettings.useByteREC = use
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "setUsingInnerRecord", arrayOf("boolean"), "void")
    }

    /**
     * Stored in RecordCmdHandler; prepare sends it to the handler activity and fills it from
     * ReplayManager only when it is empty.
     */
    override fun setMainProcessName(mainProcessName: String) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "setMainProcessName", arrayOf("java.lang.String"), "void")
        RecordCmdHandler.mainProcessName = mainProcessName
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "setMainProcessName", arrayOf("java.lang.String"), "void")
    }

    /**
     * Stored in RecordCmdHandler and read by isSupported for Quality.init and by prepare for the
     * handler activity extras, so they must be set before those calls.
     */
    override fun setRecordBitrate(heightBitrate: Int, baseBitrate: Int, lowBitrate: Int) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "setRecordBitrate", arrayOf("int", "int", "int"), "void")
        RecordCmdHandler.recordHighBitrate = heightBitrate
        RecordCmdHandler.recordBaseBitrate = baseBitrate
        RecordCmdHandler.recordLowBitrate = lowBitrate
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "setRecordBitrate", arrayOf("int", "int", "int"), "void")
    }

    /**
     * Reads a number from the settings under the given key; a missing key, non-numeric value or no
     * settings gives 0.
     */
    override fun getDeviceScore(key: String): Float {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getDeviceScore", arrayOf("java.lang.String"), "float")
        val result = ScreenRecordSettings.mSettings?.optDouble(key, 0.0)?.toFloat() ?: 0f
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "getDeviceScore", arrayOf("java.lang.String"), "float")
        return result
    }

    /**
     * Stored in RecordCmdHandler for other parts of the recorder to read.
     */
    override fun setRecordColorSpace(colorSpace: Int) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "setRecordColorSpace", arrayOf("int"), "void")
        RecordCmdHandler.recordColorSpace = colorSpace
        moduleApiMonitor.onApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService", "com.bytedance.ttgame.module.screenrecord.recoder.RecordService", "setRecordColorSpace", arrayOf("int"), "void")
    }

    /**
     * Proxies call this object; it moves their events to the main thread for the user callback and
     * into onFail.
     */
    val recordProxyCallback: IRecorderProxyCallback = object : IRecorderProxyCallback {
        override fun onPrepareResult(success: Boolean) {
            // Posted to the main thread, where the prepare wrapper counts successes and reports
            // the prompt result.
            Handler(Looper.getMainLooper()).post {
                userCallback?.onPrepareResult(success)
            }
            // Reports prepare with code 0 on success and 1 on failure, tagged with this session's
            // recording type.
            debugRecordMonitor(
                "prepare",
                2,
                if (success) 0 else 1,
                null,
                0,
                null,
                mRecordType
            )
        }

        // Maps the proxy's code to a RecordError; NO_ERROR is ignored and any other error fails
        // the session once through onFail.
        override fun onResult(errorCode: Int) {
            val recordError = RecordError.fromCode(errorCode)
            if (recordError != RecordError.NO_ERROR) {
                onFail(recordError)
            }
        }
    }


}
