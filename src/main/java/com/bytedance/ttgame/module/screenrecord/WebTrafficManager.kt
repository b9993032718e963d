/*
 * Estimates how many megabytes of mobile data a recording step will use, and passes a flag plus a
 * size to a WebTrafficCallback. When sizes are already known, it answers at once on the caller's
 * thread. Otherwise it uploads the cut-point JSON through VideoNet, sums the returned build
 * segments, scales them by the source file's megabytes per second, and calls back on the main
 * thread. The flag is true only when a non-zero amount is reported.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfoList
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * localEditorVideoSize and remoteFragmentsSize are byte counts; a value of zero or less sends the
 * estimate to the network path.
 */
class WebTrafficManager(
        var userConfig: ProcessConfig,
        var orgMp4Path: String,
        var localEditorVideoSize: Long,
        var remoteFragmentsSize: Long,
        var processTask: HighlightProcessTask
) {
    companion object {
        const val TAG = "PostRecordProcessor"
    }
    
    fun getWebTraffic(app: Context, funcType: FuncType, cpJson: String, roundId: String, firstTsUs: Long, lastTsUs: Long, trafficCallback: WebTrafficCallback) {
        when (funcType) {
            FuncType.PROCESS -> {
                //客户端剪辑 剪辑无消耗
                if (userConfig.cutMode == CutMode.CLIENT) {
                    trafficCallback.onResult(true, 0f)
                    return
                }
            }
            FuncType.SAVE_TO_SERVER -> {
                //客户端剪辑 直接取剪辑流量
                if (userConfig.cutMode == CutMode.CLIENT && localEditorVideoSize > 0) {
                    // Converts bytes to megabytes, so 5_242_880 bytes gives 5.0.
                    trafficCallback.onResult(true, localEditorVideoSize / (1024f * 1024f))
                    return
                }
            }
        }

        // Client-mode saving with no local editor size skips this block and falls through to the
        // upload estimate, as does AI processing with no fragment size.
        if (userConfig.cutMode == CutMode.AI) {
            when (funcType) {
                FuncType.PROCESS -> {
                    //AI剪辑 上传片段有消耗
                    if (remoteFragmentsSize > 0) {
                        trafficCallback.onResult(true, remoteFragmentsSize.toFloat() / (1024f * 1024f))
                        return
                    }
                }
                FuncType.SAVE_TO_SERVER -> {
                    //AI剪辑 保存后无消耗
                    trafficCallback.onResult(false, 0f)
                    return
                }
            }

        }

        // Written by the first flatMap and read by the second; the stages run in order within one
        // chain, so it is set before it is read.
        var aiBuildInfoList: AiBuildInfoList? = null
        VideoNet(userConfig).uploadCpJson(cpJson, orgMp4Path, roundId, processTask.mReplayTraceId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    aiBuildInfoList = it
                    Observable.just(File(orgMp4Path))
                }
                .flatMap {
                    var result = 0f
                    var trafficDuration: Number? = when (funcType) {
                        FuncType.PROCESS -> {
                            //客户端剪辑 剪辑无流量消耗
                            if (userConfig.cutMode == CutMode.CLIENT) {
                                0
                            } else {
                                // Sum of endTm minus startTm over the returned segments; null when
                                // no list came back, which leaves result at 0 and reports no
                                // traffic.
                                aiBuildInfoList?.buildInfoList?.sumOf { (it.endTm - it.startTm).toDouble() }
                            }
                        }
                        FuncType.SAVE_TO_SERVER -> {
                            aiBuildInfoList?.buildInfoList?.sumOf { (it.endTm - it.startTm).toDouble() }
                        }
                    }
                    if (trafficDuration != null && trafficDuration != 0.0) {
                        // Traffic is segment length times the source's megabytes per second; a 20
                        // MB file over 40 s gives 0.5, so segments totalling 10 give 5.0.
                        val original = if (it.exists()) (it.length().toFloat() / (1024f * 1024f)) else 0f
                        var duration = 0L
                        // A non-zero lastTsUs means the recorded timestamps are used; otherwise
                        // the file's own duration is multiplied by 1000, and zero becomes -1 so
                        // the estimate turns into an error.
                        if (lastTsUs != 0L) {
                            duration = (lastTsUs - firstTsUs).toLong()
                        } else {
                            duration = Util.getLocalVideoDuration(it.absolutePath) * 1000L
                            if (duration == 0L) {
                                duration = -1L
                            }
                        }
                        //这里不需要ceil
                        val ceil = (duration / 1000 / 1000).toFloat()
                        // an unknown or negative duration yields a negative result, which is reported as an error
                        result = if (duration < 0) -1f else trafficDuration!!.toFloat() * (original / ceil)
                    }
                    // A negative result becomes an error, which the error handler reports as no
                    // traffic.
                    if (result < 0) {
                        Observable.error<Float>(Throwable("getLocalVideoDuration return 0!"))
                    } else {
                        Observable.just(result)
                    }

                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //大于0才是消耗骚流量
                    if (it != null && it != 0f) {
                        trafficCallback.onResult(true, it)
                    } else {
                        trafficCallback.onResult(false, 0f)
                    }

                }, {
                    // Any failure, whether from the upload or the duration check, reports false
                    // with 0.
                    trafficCallback.onResult(false, 0f)
                })
    }
}
