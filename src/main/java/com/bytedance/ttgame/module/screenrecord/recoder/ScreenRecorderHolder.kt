/*
 * Holds the single process-wide ScreenRecorder and a coarse state for it. start first checks that
 * consent data is stored in RecordCmdHandler.mpData and that the Quality presets exist. It then
 * maps the quality number to a preset, rebuilds a MediaProjection from the stored consent and
 * starts the recorder. The state becomes RECORDING only when the recorder's start returns 0. stop
 * marks the state FINISHED, stops the recorder, copies its statistics into a string map and drops
 * the reference. Failures go to ErrorCallback.onFail with OTHER_ERROR and are never thrown.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.MediaFormat
import android.media.projection.MediaProjectionManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.bytedance.ttgame.module.screenrecord.RecordError
import com.bytedance.ttgame.module.screenrecord.Util
import java.util.LinkedHashMap

/**
 * 录屏器的封装，录屏的核心在于录屏器
 */
object ScreenRecorderHolder {
    const val TAG = "ScreenRecorderHolder"

    /**
     * Null before the first start and again after stop.
     */
    var recorder: ScreenRecorder? = null
    /**
     * ScreenRecordHandler.onCreate resets this to UNINITED, a successful start sets RECORDING, and
     * stop sets FINISHED even when there is no recorder.
     */
    var state: State = State.UNINITED

    enum class State {
        UNINITED,
        RECORDING,
        FINISHED
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun start(
        app: Application,
        quality: Int,
        frameRate: Int,
        videoPath: String,
        errorCallback: ScreenRecorder.ErrorCallback
    ) {
        // Without stored consent data no MediaProjection can be rebuilt, so start fails at once.
        if (RecordCmdHandler.mpData == null) {
            Util.debugLog("还没有创建出mpData，无法录屏")
            errorCallback.onFail(RecordError.OTHER_ERROR, "还没有创建出mpData，无法录屏")
            return
        }
        //Quality未初始化说明当前设备不支持
        if (Quality.HIGH == null) {
            Util.debugLog("Quality is not inited. Current device not support.")
            errorCallback.onFail(
                RecordError.OTHER_ERROR,
                "Quality is not inited. Current device not support."
            )
            return
        }
        var dataSize: Quality? = null
        // 0 gives LOW, 1 gives BASE and 2 gives HIGH. Any other value, such as -1 or 5, falls back
        // to BASE.
        when (quality) {
            0 -> dataSize = Quality.LOW
            1 -> dataSize = Quality.BASE
            2 -> dataSize = Quality.HIGH
            else -> dataSize = Quality.BASE
        }

        // The recorder field is assigned here, before the projection service check that follows.
        recorder = ScreenRecorder(videoPath, errorCallback)
        val mediaProjectionManager =
                app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?
        if (mediaProjectionManager == null) {
            Util.errorLog("ScreenRecorderHolder.start(), app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) return null")
            errorCallback.onFail(
                RecordError.OTHER_ERROR,
                "ScreenRecorderHolder.start(), app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) return null"
            )
            return
        }
        // The requested frame rate is written into the preset's MediaFormat before that format is
        // passed to recorder.start.
        dataSize?.videoFormat?.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        // Passing RESULT_OK with the stored consent intent rebuilds the projection without showing
        // the consent dialog again.
        val mediaProjection = mediaProjectionManager.getMediaProjection(
            Activity.RESULT_OK,
            RecordCmdHandler.mpData!!
        )
        //recorder刚创建，不会是null
        val startResult = recorder!!.start(
            app,
            Quality.videoCodec!!,
            dataSize!!.videoFormat,
            mediaProjection,
            dataSize.width,
            dataSize.height,
            frameRate
        )
        // A nonzero result counts as unsupported, and the new projection is stopped so capture is
        // not left running.
        if (startResult == 0) {
            state = State.RECORDING
        } else {
            Util.debugLog("启动录屏失败，该设备不支持录屏")
            errorCallback.onFail(RecordError.OTHER_ERROR, "启动录屏失败，该设备不支持录屏")
            mediaProjection.stop()
        }
    }

    /**
     * Returns 0 when there is no recorder, for example before start or after stop.
     */
    fun fetchRecordingTimestamp(): Long {
        return if (recorder == null) {
            Util.debugLog("没有创建recorder")
            0
        } else {
            recorder!!.fetchRecordingTimestamp()
        }
    }

    fun stop(): Map<String, String> {
        // The state is set before the recorder is touched, so it becomes FINISHED even when no
        // recorder exists.
        state = State.FINISHED
        if (recorder != null) {
            recorder!!.stop()
        }
        // The statistics are read after recorder.stop so they hold final values. LinkedHashMap
        // keeps the insertion order: firstTimeStampUs, lastTimeStampUs, formatChangeCount,
        // formatInfo. The map is empty when there is no recorder.
        val recordInfo: MutableMap<String, String> = LinkedHashMap()
        if (recorder != null) {
            recordInfo["firstTimeStampUs"] = recorder!!.firstTimeStampUs.toString()
            recordInfo["lastTimeStampUs"] = recorder!!.lastTimeStampUs.toString()
            recordInfo["formatChangeCount"] = recorder!!.formatChangeCount.toString()
            recordInfo["formatInfo"] = recorder!!.formatInfoSb.toString()
        }
        // Clearing the field means the next start builds a fresh recorder, and
        // fetchRecordingTimestamp returns 0 until then.
        recorder = null
        return recordInfo
    }
}
