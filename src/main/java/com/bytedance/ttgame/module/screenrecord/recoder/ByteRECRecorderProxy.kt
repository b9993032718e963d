/*
 * Connects the module's IRecorder contract to a Unity recorder adapter, its encoder and a muxer.
 * prepare initializes the global GRecorder once, using the settings JSON. start splits the video
 * path, chooses a resolution and frame rate, wires a new encoder into the shared muxer and starts
 * the adapter. stop asks the adapter to stop. Listener callbacks stamp the first and last times,
 * and a successful stop copies these stamps into the record entry for the current round id.
 * Recorder and stop errors reach the callback as RECORD_ERROR's ordinal.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Activity
import android.media.MediaFormat
import android.os.SystemClock
import com.bytedance.grecorder.adapter.unity.ColorSpace
import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter
import com.bytedance.grecorder.base.GRecorder
import com.bytedance.grecorder.base.api.RecorderListener
import com.bytedance.grecorder.base.codec.VideoEncoderConfig
import com.bytedance.grecorder.codec.MediaCodecEncoder
import com.bytedance.grecorder.muxer.Muxer
import com.bytedance.ttgame.module.screenrecord.RecordError
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.IRecorder
import com.bytedance.ttgame.module.screenrecord.api.IRecorderProxyCallback
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import java.io.File
import org.json.JSONObject

class ByteRECRecorderProxy(val callback: IRecorderProxyCallback) : IRecorder {
    
    /**
     * Set by start and read by onStop to find the record entry; while it is null, onStop writes
     * nothing.
     */
    private var mRoundId: String? = null

    /**
     * Within this class it only receives RecordError.RECORD_ERROR.ordinal, from the recorder and
     * stop listeners.
     */
    fun onResult(errCode: Int) {
        callback.onResult(errCode)
    }

    /**
     * prepare always passes true, including when GRecorder was already initialized.
     */
    fun onPrepareResult(isSuccess: Boolean) {
        callback.onPrepareResult(isSuccess)
    }

    companion object {
        const val TAG = "ByteRECRecorderProxy"
    }

    /**
     * 需要对第一帧打时间戳。
     */
    @Volatile
    var firstTimeStampUs: Long = -1L
    @Volatile
    var lastTimeStampUs: Long = -1L
    var lastKeyFrameUs = -1L
    /**
     * Set from "force_fps" in prepare; a positive value overrides the fps of every later start
     * config, and -1 leaves it alone.
     */
    private var forceFps = -1

    /**
     * The first call after a reset stores elapsedRealtime in microseconds as the base and returns
     * 0. Later calls store the current time and return the offset, e.g. base 5,000,000 and now
     * 7,500,000 give 2,500,000.
     */
    private fun computeTimeStampUs(): Long {
        if (firstTimeStampUs == -1L) {
            firstTimeStampUs = SystemClock.elapsedRealtime() * 1000
            return 0L
        }
        lastTimeStampUs = SystemClock.elapsedRealtime() * 1000
        return lastTimeStampUs - firstTimeStampUs
    }


    private val mAdapter = UnityRecorderAdapter.getInstance()
    private val mRecorder = UnityRecorderAdapter.getInstance().recorder
    /**
     * One muxer is reused by every recording; start only replaces its directory and name when the
     * path has a parent.
     */
    private val mMuxer = Muxer()

    /**
     * 初始化ByteRec
     */
    private fun initGLRecorder(
        quality: Int,
        inputFrameRate: Int,
        saveDir: String?,
        outputFileName: String?
    ) {
        val encoder = VideoEncoderConfig()
        // Quality ordinals 0 and 2 map straight through, and every other ordinal becomes 1.
        encoder.resolutionType =
            when (quality) {
                0 -> 0
                2 -> 2
                else -> 1
            }
        val videoFormat: Quality? =
            when (encoder.resolutionType) {
                0 -> Quality.LOW
                2 -> Quality.HIGH
                1 -> Quality.BASE
                else -> Quality.BASE
            }
        // Size, bit rate and frame rate are set only when the chosen preset has a videoFormat;
        // otherwise the encoder keeps its defaults.
        if (videoFormat != null && videoFormat.videoFormat != null) {
            encoder.bitRate = MediaFormat.KEY_BIT_RATE.let { videoFormat.videoFormat.getInteger(it) }

            encoder.width = videoFormat.width
            encoder.height = videoFormat.height
            encoder.frameRate = inputFrameRate
        }

        encoder.iFrameInterval = 1 // 1s一关键帧

        // A recordColorSpace of 1 selects linear; any other value selects gamma.
        encoder.colorSpace = if (RecordCmdHandler.recordColorSpace != 1) ColorSpace.GAMMA else ColorSpace.LINEAR

        val encoderWrapper = MediaCodecEncoder(encoder, null)
        if (saveDir != null) {
            mMuxer.saveDir = saveDir
            mMuxer.outputFileName = outputFileName
        }
        encoderWrapper.addConsumer(mMuxer)
        mRecorder.encoder = encoderWrapper

        // onStart resets the base so each recording starts from zero, and onStop stamps the last
        // time.
        mRecorder.setRecorderListener(object : RecorderListener {
            override fun onStart() {
                firstTimeStampUs = -1L
                computeTimeStampUs()
            }

            override fun onResume() {}

            override fun onStop() {
                computeTimeStampUs()
            }

            override fun onError(code: Int, desc: String) {
                onResult(RecordError.RECORD_ERROR.ordinal)
                Util.debugRecordMonitor("innerRecordError", 2, code, desc = "onError:code= " + code + ", desc:" + desc)
            }
        })

        // The output path is ignored; a successful stop only copies the timestamps into the
        // round's record.
        mAdapter.setStopListener(object : UnityRecorderAdapter.StopListener {
            override fun onSuccess(path: String) {
                onStop()
            }

            override fun onError(errCode: Int, msg: String?) {
                onResult(RecordError.RECORD_ERROR.ordinal)
                Util.debugRecordMonitor("innerRecordStopError", 2, errCode, desc = "onError:code= " + errCode + ", desc:" + msg)
            }
        })
    }

    override fun prepare(activity: Activity) {
        // Initialization is process-wide, so once GRecorder is initialized, later prepare calls do
        // not reread forceFps or the color space.
        if (!GRecorder.isInit()) {
            val params = JSONObject()
            params.put("did", ReplayManager.getDeviceId())
            params.put("host_aid", ReplayManager.appId)
            var frameRateCorrectionValue = 15
            // 读取配置出错时保持开启
            var enableCPUTurbo = true
            // If reading throws before turbo is assigned, it stays on. The inner try keeps the
            // turbo value that was already read if the later keys fail.
            try {
                val screenrecordSettings = ScreenRecordSettings.mSettings ?: JSONObject()
                val enable_cpu_turbo = screenrecordSettings.optInt("enable_cpu_turbo", 0)
                // Only exactly 1 enables turbo, so missing settings (an empty object, giving 0)
                // turn it off.
                enableCPUTurbo = enable_cpu_turbo == 1
                try {
                    forceFps = screenrecordSettings.optInt("force_fps", -1)
                    frameRateCorrectionValue = screenrecordSettings.optInt("fps_correction_value", 15)
                    RecordCmdHandler.recordColorSpace = screenrecordSettings.optInt("record_color_space", RecordCmdHandler.recordColorSpace)

                    Util.debugLog(
                        "prepare, screenrecordSettings = " + screenrecordSettings +
                                ", forceFps: " + forceFps +
                                ", enableCPUTurbo: " + enableCPUTurbo +
                                ", fpsCorrectionValue:" + frameRateCorrectionValue
                    )
                } catch (e: Throwable) {
                    Util.errorLog("catch JSONException, error message is ${e.message}")
                }
            } catch (e: Throwable) {
                Util.errorLog("catch JSONException, error message is ${e.message}")
            }

            GRecorder.enableCPUTurbo = enableCPUTurbo
            GRecorder.frameRateCorrectionValue = frameRateCorrectionValue

            GRecorder.init(activity, params)
            // Set after init; 300000 µs is a key frame every 0.3 s.
            GRecorder.customKeyFrameIntervalUs = 300000L
        }
        onPrepareResult(true)
    }


    /** 相对于第一帧的时间戳，单位为毫秒 */
    override fun fetchCurrentRecordingTimestamp(): Long {
        // Before the first stamp this returns 0 without starting the clock.
        if (firstTimeStampUs == -1L) {
            return 0L
        }
        // This also moves lastTimeStampUs, so polling changes the last stamp that onStop saves.
        val newTs = computeTimeStampUs()

        // Microseconds become milliseconds, e.g. 2,500,000 becomes 2500.
        val ts = newTs / 1000
        return ts
    }

    fun onStop() {
        mRoundId?.let {
            // An unknown round returns without writing.
            val recordInfo = RecordManager.mRecordMaps[it] ?: return
            recordInfo.firstTsUs = firstTimeStampUs
            recordInfo.lastTsUs = lastTimeStampUs
        }
    }

    override fun start(config: RecordConfig, videoPath: String, roundId: String): Int {
        mRoundId = roundId
        var saveDir: String? = null
        var name: String? = null
        try {
            // "dir/clip.mp4" gives saveDir "dir" and name "clip.mp4"; a bare file name gives a
            // null saveDir.
            val file = File(videoPath)
            saveDir = file.parent
            name = file.name
        } catch (e: Exception) {
            Util.debugLog("start with exception. ", e)
            e.printStackTrace()
        }


        if (forceFps > 0) {
            // This writes into the caller's config object.
            config.fps = forceFps
        }
        val recordConfig = config
        var quality = recordConfig.quality
        // An fps of zero or below falls back to 30.
        val targetFrameRate = if (recordConfig.fps <= 0) 30 else recordConfig.fps
        // A null quality throws here, before the adapter starts.
        initGLRecorder(quality!!.ordinal, targetFrameRate, saveDir, name)

        try {
            mAdapter.startRecord()
        } catch (e: Exception) {
            Util.debugLog("start with exception. ", e)
            e.printStackTrace()
            // Returns 12 when the adapter fails to start and 0 on success.
            return 12
        }

        return 0
    }

    override fun stop(): Boolean {
        try {
            // Returns false only if stopRecord throws; the outcome arrives later through the stop
            // listener.
            mAdapter.stopRecord()
        } catch (e: Exception) {
            Util.debugLog("stop with exception. ", e)
            e.printStackTrace()
            return false
        }
        return true
    }
}
