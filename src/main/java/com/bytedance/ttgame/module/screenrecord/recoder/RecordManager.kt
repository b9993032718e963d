/*
 * Resolves the video file for a recorded round, found by round id in a shared concurrent map, and
 * reports it through a callback. getRecordSourceVideo makes sure the output folder exists, then
 * either returns the round's original file or has FFmpegProxy mux it with the configured audio
 * into a new .mkv. The mux or pass-through runs on Util.worker, and the result or error arrives on
 * the Android main thread after being logged through Util.debugRecordMonitor.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.content.Context

import com.bytedance.ttgame.module.screenrecord.GetRecordVideoError
import com.bytedance.ttgame.module.screenrecord.IProcessMonitor
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.offsetStr
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig
import com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager
import com.bytedance.ttgame.module.screenrecord.process.FFmpegProxy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.ConcurrentHashMap

object RecordManager {
    val mRecordMaps = ConcurrentHashMap<String, RecordInfo>()

    /**
     * Per-round data: the source recording path, and the config whose audio path, engine type and
     * offsets decide whether muxing happens; the timestamp fields are not read here.
     */
    data class RecordInfo(
            var orgMp4Path: String? = null,
            var config: RecordConfig?,
            var firstTsUs: Long = 0,
            var lastTsUs: Long = 0
    )

    fun getRecordSourceVideo(context: Context, roundId: String, videoOnly: Boolean, callback: GetRecordVideoCallback?) {
        Util.debugRecordMonitor("get_record_source_video", 0, roundId = roundId)
        // Millisecond time, used only to give each output .mkv a distinct name.
        val timestamp = System.currentTimeMillis().toString()

        //先创建视频目录
        if (StorageManager.rootDir == null) StorageManager.initDirs(context)

        // The folder is created on every call, before the round lookup, so it exists even when no
        // video is produced.
        val parentFile = File(StorageManager.rootDir, "record_video_dir")
        if (!parentFile.exists()) parentFile.mkdirs()

        // A round id with no entry reports FILE_NOT_EXIST to the callback, as there is no
        // recording for it.
        mRecordMaps[roundId]?.let { recordInfo ->
            val newVideoPath = File(parentFile, "record_video_$timestamp.mkv").absolutePath

            val ffmpegProxy = FFmpegProxy(context)
            // A round whose original file is gone reports the same FILE_NOT_EXIST as an unknown
            // round. return@let yields Unit, which is non-null, so the elvis branch below does not
            // run and the callback fires once.
            if (!File(recordInfo.orgMp4Path!!).exists()) {
                Util.debugRecordMonitor("get_record_source_video", 2, GetRecordVideoError.FILE_NOT_EXIST.toCode(), roundId)
                callback?.onResult(RecordVideoResult(roundId, "", GetRecordVideoError.FILE_NOT_EXIST.toGSDKError()))
                //没有原始视频，直接返回
                return@let
            }

            // The configured audio path counts only if that file exists; otherwise the call falls
            // back to the unmuxed original.
            var validAudioFile: String? = null
            recordInfo.config?.audioPath?.run {
                if (File(this).exists()) validAudioFile = this
            }

            // Muxing needs all four: videoOnly false, a config, an engine type other than DEFAULT,
            // and an existing audio file. For example, videoOnly true returns the original path
            // even when audio is available.
            val muxObserver = if (!videoOnly && recordInfo.config != null && recordInfo.config?.audioEngineType != AudioEngineType.DEFAULT && validAudioFile != null) {
                ffmpegProxy.mux(ReplayManager.debug,
                        audioSs = recordInfo.config!!.audioOffset.offsetStr(),
                        videoSs = recordInfo.config!!.videoOffset.offsetStr(),
                        inVideoPath = recordInfo.orgMp4Path!!,
                        inAudioPath = validAudioFile!!,
                        outPath = newVideoPath,
                        processMonitor = object : IProcessMonitor {
                            override fun debugProcessMonitor(event: String, type: Int, resultCode: Number, processCode: Int?, newKeyFrameInterval: Long?, newFps: Int?, newBitRate: Int?, newAudioRate: Long?, endTimestamp: Long, extra: String, posClose: Int?, ffmpegRetry: Int?, errorCode: Int?) {
                                // Forwards each FFmpeg event to the shared monitor with this round
                                // id attached.
                                Util.debugProcessMonitor(event, type, 5, resultCode, 0, 0, roundId, endTimestamp, newKeyFrameInterval, newFps, newBitRate, newAudioRate, extra, posClose, ffmpegRetry, errorCode)
                            }
                        })
            } else {
                // Emits the original file unchanged, so both branches feed a File to the same
                // subscriber.
                Observable.just(File(recordInfo.orgMp4Path))
            }
            muxObserver.subscribeOn(Schedulers.from(Util.worker))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<File> {
                        override fun accept(t: File) {
                            Util.debugRecordMonitor("get_record_source_video", 2, 0, roundId, extra = "videoPath:${t.absolutePath}")
                            callback?.onResult(RecordVideoResult(roundId, t.absolutePath, GetRecordVideoError.SUCCESS.toGSDKError()))
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            // Failures are turned into a reason code and a GSDK error through
                            // WrapperGSDKError, and the path is empty.
                            Util.debugRecordMonitor("get_record_source_video", 2, WrapperGSDKError.getPostProcessReasonCode(t), roundId)
                            callback?.onResult(RecordVideoResult(roundId, "", WrapperGSDKError.getPostProcessGSDKError(t)))
                        }
                    })
        } ?: run {
            Util.debugRecordMonitor("get_record_source_video", 2, GetRecordVideoError.FILE_NOT_EXIST.toCode(), roundId)
            callback?.onResult(RecordVideoResult(roundId, "", GetRecordVideoError.FILE_NOT_EXIST.toGSDKError()))
        }
    }
}
