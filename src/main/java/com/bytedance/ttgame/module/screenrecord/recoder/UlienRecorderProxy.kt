/*
 * Implements IRecorder with the in-process GameCapture library. prepare configures the library
 * once (monitor URLs, hook option, device id, host app id), creates the GameCapture instance and
 * reports success to the callback. start must follow prepare, or it returns 12 without recording.
 * start maps quality to a resolution, reads overrides from ScreenRecordSettings, sets shared
 * capture defaults and starts capture with a listener. The listener tracks firstTimeStampUs and
 * lastTimeStampUs from capture messages, copies them with the output path into the round's record
 * on success, and turns errors into a RECORD_ERROR result.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Activity
import android.os.SystemClock
import com.bytedance.gamerecord.monitor.UlienDefaultMonitorImpl
import com.bytedance.gamerecord.ulien.utils.IMonitor
import com.bytedance.ttgame.module.screenrecord.RecordError
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.IRecorder
import com.bytedance.ttgame.module.screenrecord.api.IRecorderProxyCallback
import com.bytedance.ttgame.module.screenrecord.api.Quality
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig
import com.bytedance.ttgame.module.screenrecord.impl.record.UrlManager
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.record.video.CaptureResult
import com.bytedance.ttgame.record.video.GameCapture
import com.bytedance.ttgame.record.video.RecordConfig2
import com.bytedance.ttgame.record.video.RecordType
import com.bytedance.ttgame.record.video.UlienError
import com.bytedance.ttgame.record.video.UlienEvent
import com.bytedance.ttgame.record.video.FrameRateConfig
import com.bytedance.ttgame.record.video.codec.Resolution
import org.json.JSONObject

class UlienRecorderProxy(val callback: IRecorderProxyCallback) : IRecorder {

    companion object {
        const val TAG = "UlienRecorderProxy"
    }

    /**
     * Created once in prepare; while it is null, start only returns 12.
     */
    private var mGameCapture: GameCapture? = null

    /**
     * Round id from the latest start, used by the listener to find the record in
     * RecordManager.mRecordMaps.
     */
    private var mRoundId: String? = null
    /**
     * 录制起始时间（微秒），-1 表示尚未记录
     */
    @Volatile
    var firstTimeStampUs = -1L
    /**
     * 最近一次记录的时间（微秒）
     */
    @Volatile
    var lastTimeStampUs = -1L

    private val mCaptureListener = object : GameCapture.Listener {
        override fun onCaptureResult(result: CaptureResult) {
            if (result.isSuccess) {
                mRoundId?.let {
                    // Only a successful result updates the record. Timestamps are copied as they
                    // stand, so -1 remains if no capture message ever set them.
                    RecordManager.mRecordMaps[it]?.let { record ->
                        record.firstTsUs = firstTimeStampUs
                        record.lastTsUs = lastTimeStampUs
                        record.orgMp4Path = result.filePath
                    }
                }
            }
        }

        override fun onCaptureMessage(event: UlienEvent) {
            when (event.code) {
                // Elapsed times reported after this message are counted from the moment it
                // arrives.
                5 -> {
                    firstTimeStampUs = -1L
                    computeTimeStampUs() //清空后重新记录起始时间
                }
                // Refreshes lastTimeStampUs, or sets the start time instead when none is recorded
                // yet.
                200 -> {
                    computeTimeStampUs()
                }
            }
        }

        // Each error is logged, sent to the record monitor and reported to the callback as
        // RECORD_ERROR's ordinal.
        override fun onCaptureEvent(error: UlienError) {
            Util.errorLog("onError:code= ${error.code}, desc:${error.message}")
            Util.debugRecordMonitor("innerRecordError", 2, error.code, null, 0, "onError:code= ${error.code}, desc:${error.message}", 0)
            callBackResult(RecordError.RECORD_ERROR.ordinal)
        }

    }

    /**
     * Returns milliseconds since the start and also updates lastTimeStampUs. With a start of
     * 10,000,000 µs and now 12,500,000 µs, it returns 2,500,000 / 1000 = 2500.
     */
    override fun fetchCurrentRecordingTimestamp(): Long {
        if(firstTimeStampUs == -1L){
            return 0L
        }
        return (computeTimeStampUs() / 1000)
    }

    override fun start(config: RecordConfig, videoPath: String, roundId: String): Int {
        mRoundId = roundId
        if (mGameCapture != null) {
            // HIGH, BASE and LOW map to High, Middle and Low; any other value, null included, uses
            // Middle.
            val resolution = when(config.quality){
                Quality.HIGH ->{
                    Resolution.High
                }
                Quality.BASE ->{
                    Resolution.Middle
                }
                Quality.LOW ->{
                    Resolution.Low
                }
                else -> {
                    Resolution.Middle
                }
            }

            //init config
            var forceFps = -1
            // Each local starts at the same default its optInt call uses, so a missing settings
            // object or key leaves it unchanged. enableCPUTurbo is only logged.
            val enableCPUTurbo = 0
            var fpsCorrectionValue = 15
            var enableHarwareCodecPriority = 0
            var enableLinearspaceShaderV2 = 0
            var jankIgnoreSectionDurationMs = 0
            try {
                // Without settings, an empty JSONObject is read and every value falls back to its
                // default.
                val screenrecordSettings = ScreenRecordSettings.mSettings ?: JSONObject()
                screenrecordSettings.also {
                    forceFps = it.optInt("force_fps", -1)
                    fpsCorrectionValue = it.optInt("fps_correction_value", 15)
                    enableHarwareCodecPriority = it.optInt("enable_harware_codec_priority", 0)
                    enableLinearspaceShaderV2 = it.optInt("enable_linearspace_shader_v2", 0)
                    jankIgnoreSectionDurationMs = it.optInt("jank_ignore_section_duration_ms", 0)
                    Util.debugLog("prepare, screenrecordSettings = " + screenrecordSettings
                            + ", forceFps: " + forceFps + ", enableCPUTurbo: " + enableCPUTurbo + ", fpsCorrectionValue:" + fpsCorrectionValue
                            + ", jankIgnoreSectionDurationMs: " + jankIgnoreSectionDurationMs)
                }

            } catch (e: Throwable) {
                Util.errorLog("catch JSONException, error message is " + e.message)
            }

            // Only a positive force_fps applies, and it is written into the caller's config;
            // force_fps 60 replaces an fps of 30.
            if (forceFps > 0) {
                config.fps = forceFps
            }

            // These values are set on the library's classes rather than on this capture, so they
            // also hold for captures started later.
            GameCapture.setGameJankIgnoreSectionTime(jankIgnoreSectionDurationMs);
            RecordConfig2.CaptureDefaults.frameTimeoutMs = 300000L
            // Only the exact value 1 enables each flag; any other number disables it.
            RecordConfig2.CaptureDefaults.enableHardwareCodecPriority = if (enableHarwareCodecPriority == 1) true else false
            RecordConfig2.CaptureDefaults.enableLinearSpaceShaderV2 = if (enableLinearspaceShaderV2 == 1) true else false

            // Combines the fps, possibly overridden, with the correction value, which defaults to
            // 15.
            val fps = FrameRateConfig.of(config.fps, fpsCorrectionValue)
            val recordCfg = RecordConfig2.RecordConfigBuilder()
                .setFilePath(videoPath)
                .setEncodeQuality(resolution)
                .setMediaType(RecordType.VIDEO)
                .setRenderMode(fps)
                .setCaptureListener(mCaptureListener).build()
            // Returns 0 once capture is requested; later errors arrive through the listener.
            mGameCapture?.start(recordCfg)
            return 0
        }
        // 12 here means prepare has not created the capture yet.
        return 12
    }

    override fun stop(): Boolean {
        //做一次回收
        mGameCapture?.stopCapture()
        // Always reports true; without a capture the stop does nothing.
        return true
    }

    private fun callBackResult(code: Int){
        callback.onResult(code)
    }

    private fun callBackPrepareResult(result: Boolean){
        callback.onPrepareResult(result)
    }

    override fun prepare(activity: Activity) {
        // Library setup runs only on the first prepare; later calls skip it but still report
        // success.
        if(mGameCapture == null) {
            // Both URLs depend on ReplayManager.useGPMDomain at the time of the first prepare.
            UlienDefaultMonitorImpl.setMonitorConfigUrl(mutableListOf(UrlManager.getConfigUrl(ReplayManager.useGPMDomain)))
            UlienDefaultMonitorImpl.setMonitorReportUrl(mutableListOf(UrlManager.getReportUrl(ReplayManager.useGPMDomain)))
            GameCapture.setMonitorImpl(UlienDefaultMonitorImpl() as IMonitor)
            GameCapture.setInitHookOption(1)
            GameCapture.init(null)
            GameCapture.setDeviceId(ReplayManager.getDeviceId())
            val ext = JSONObject()
            ext.put("host_aid", ReplayManager.appId)
            GameCapture.setExtraInfo(ext)
            // Built from the application context, not from the activity.
            mGameCapture = GameCapture.create(activity.applicationContext)
    }
        //同步也多一个回调吧
        callBackPrepareResult(true)
    }

    /**
     * The first call stores the current time in microseconds as the start and returns 0. Later
     * calls store it as lastTimeStampUs and return the difference: a start of 5,000,000 and now
     * 5,800,000 returns 800,000. elapsedRealtime is in milliseconds, hence the ×1000.
     */
    private fun computeTimeStampUs(): Long {
        return if(firstTimeStampUs == -1L){
            firstTimeStampUs = SystemClock.elapsedRealtime() * 1000
            0
        }else {
             lastTimeStampUs = SystemClock.elapsedRealtime() * 1000
             lastTimeStampUs - firstTimeStampUs
        }
    }

}
