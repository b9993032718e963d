/*
 * Runs mux, cut and concat jobs on recorded video by sending each one as an Intent command to
 * WorkerService, then blocking until a shared latch opens or 350 seconds pass. Every method
 * returns a cold Observable. On each subscription it takes a permit from the inherited
 * sEditorSemaphore, starts the service with this object as the "client" binder plus the job's
 * paths, and waits on the inherited waitLatch. After the wait it reads the inherited resultError
 * and msg. A zero result emits the output; a timeout or failure becomes a PostProcessException
 * with its own result code. The permit is returned on every exit, and an AtomicBoolean with
 * doOnError covers exits that skip the explicit release.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.IProcessMonitor
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.cutVideoFinish
import com.bytedance.ttgame.module.screenrecord.cutVideoStart
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import io.reactivex.Observable
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps no state of its own. The app context, the semaphore, the latch and the result fields read
 * after each wait all belong to VideoEditorProxy.
 */
class FFmpegProxy(app: Context) : VideoEditorProxy(app) {

    companion object {
        const val TAG = "FFmpegProxy"
        /**
         * Wait limit for every job, read with TimeUnit.SECONDS. A job still unfinished after 350 s
         * (just under six minutes) is reported as a timeout.
         */
        const val TIMEOUT = 350L
    }

    /**
     * Bundle.putBinder needs API 18, and this suppression covers that call. Muxes one video file
     * and one audio file into outPath, passing both ss offset strings to the worker unchanged. On
     * success it emits File(outPath) without checking that the file exists.
     */
    @SuppressLint("NewApi")
    fun mux(
        debug: Boolean,
        audioSs: String,
        videoSs: String,
        inVideoPath: String,
        inAudioPath: String,
        outPath: String,
        processMonitor: IProcessMonitor,
        audioEncoder: String = "copy"
    ): Observable<File> {
        // Records whether this subscription still owns a permit. It is set right after acquire and
        // cleared just before each explicit release, so the doOnError handler releases only while
        // the flag is still set.
        val held = AtomicBoolean(false)
        // Nothing runs until subscription. The body then blocks the subscribing thread, first on
        // the semaphore and then for up to TIMEOUT seconds on the latch.
        return Observable.create<File> {
            // Blocks with no time limit until a permit is free. Jobs started by any method here
            // compete for the same permits.
            sEditorSemaphore.acquire()
            held.set(true)
            val startTimestamp = System.currentTimeMillis()
            processMonitor.debugProcessMonitor("mix", 0, extra = "audioSs: $audioSs, videoSs: $videoSs, inVideoPath: $inVideoPath, inAudioPath: $inAudioPath, outPath: $outPath")
            val intent = Intent(app, WorkerService::class.java)
            val bundle = Bundle()
            // The service receives this proxy as a binder inside a Bundle. The outcome does not
            // come back through this Intent; it is read afterwards from the inherited fields.
            bundle.putBinder("client", this)
            intent.putExtra("client_bundle", bundle)
            intent.putExtra("debug", debug)
            intent.putExtra("so_loader_name", ReplayManager.soLoaderName)
            // Selects the job the worker runs; the extras that follow are this command's
            // arguments.
            intent.putExtra("cmd", "ffmpeg_mux")
            intent.putExtra("audio_ss", audioSs)
            intent.putExtra("video_ss", videoSs)
            intent.putExtra("in_mp4_path", inVideoPath)
            intent.putExtra("in_audio_path", inAudioPath)
            intent.putExtra("out_mp4_path", outPath)
            intent.putExtra("audio_encoder", audioEncoder)
            app.startService(intent)
            // await returns false only when TIMEOUT elapses first. An interrupt throws instead,
            // and Observable.create routes the exception to onError, so doOnError releases the
            // permit that is still held.
            if (!waitLatch.await(TIMEOUT, TimeUnit.SECONDS)) {
                // The flag must be cleared before releasing. The onError call below also triggers
                // doOnError, which would otherwise release a second permit.
                held.set(false)
                sEditorSemaphore.release()
                // Elapsed wall time in milliseconds, reported as the duration of the end event.
                val cost = (System.currentTimeMillis() - startTimestamp)
                // On timeout the error text carries whatever resultError and msg hold at that
                // moment.
                var exception = WrapperGSDKError(
                    -129999,
                    extraErrorCode = -1000,
                    additionalInfo = "mux err_code: $resultError, err_msg: $msg"
                )
                // A timeout is reported to the monitor with result code 60 and the elapsed
                // milliseconds.
                processMonitor.debugProcessMonitor("mix", 2, resultCode = 60, extra = "timeout, $msg", duration = cost)
                it.onError(
                    PostProcessException(
                        PostProcessError.MUX_ERROR,
                        60,
                        gsdkError = exception
                    )
                )
            } else {
                held.set(false)
                sEditorSemaphore.release()
                val cost = (System.currentTimeMillis() - startTimestamp)
                var exception = WrapperGSDKError(
                    -129999,
                    extraErrorCode = -1000,
                    additionalInfo = "mux err_code: $resultError, err_msg: $msg"
                )
                // Zero is the only success value. Any other code, for example -1, takes the
                // failure branch: result code 61, with fromExtraCode(-1001) applied to the error.
                if (resultError == 0) {
                    processMonitor.debugProcessMonitor("mix", 2, extra = msg ?: "", duration = cost)
                    it.onNext(File(outPath))
                    it.onComplete()
                } else {
                    processMonitor.debugProcessMonitor("mix", 2, resultCode = 61, extra = "err_code: $resultError, err_msg: $msg", duration = cost)
                    it.onError(
                        PostProcessException(
                            PostProcessError.MUX_ERROR,
                            61,
                            gsdkError = exception.fromExtraCode(-1001)
                        )
                    )
                }
            }
        // gives back the editor permit if the task failed while still holding it
        }.doOnError { if (held.getAndSet(false)) sEditorSemaphore.release() }
    }

    /**
     * Muxes several cropped pieces in one worker call. The outPath of every CutInfo in each of the
     * three lists is sent as a string list, and on success the outPathList objects themselves are
     * emitted. No check is made here that the list lengths match.
     */
    @SuppressLint("NewApi")
    fun muxList(
        debug: Boolean,
        videoCropInfoList: List<CutInfo>,
        audioCropInfoList: List<CutInfo>,
        outPathList: List<CutInfo>,
        processMonitor: IProcessMonitor,
        audioEncoder: String = "copy"
    ): Observable<List<CutInfo>> {
        // Plays the same permit-ownership role as in mux.
        val held = AtomicBoolean(false)
        return Observable.create<List<CutInfo>> {
            sEditorSemaphore.acquire()
            held.set(true)
            val startTimestamp = System.currentTimeMillis()
            processMonitor.debugProcessMonitor("mix", 0, extra = "videoPathList: ${videoCropInfoList.toString()}, audioPathList: ${audioCropInfoList.toString()}, outPathList: ${outPathList.toString()}, audioEncoder: $audioEncoder")
            val intent = Intent(app, WorkerService::class.java)
            val bundle = Bundle()
            bundle.putBinder("client", this)
            intent.putExtra("client_bundle", bundle)
            intent.putExtra("debug", debug)
            intent.putExtra("so_loader_name", ReplayManager.soLoaderName)
            intent.putExtra("cmd", "ffmpeg_mux_list")
            // Wrapping in java.util.ArrayList gives a type the Intent can store; a plain Kotlin
            // List matches no putExtra overload.
            intent.putExtra("video_crop_path_list", ArrayList<String>(videoCropInfoList.map { it.outPath }))
            intent.putExtra("audio_crop_path_list", ArrayList<String>(audioCropInfoList.map { it.outPath }))
            intent.putExtra("mux_list_out_path_list", ArrayList<String>(outPathList.map { it.outPath }))
            intent.putExtra("audio_encoder", audioEncoder)
            app.startService(intent)
            if (!waitLatch.await(TIMEOUT, TimeUnit.SECONDS)) {
                held.set(false)
                sEditorSemaphore.release()
                val cost = (System.currentTimeMillis() - startTimestamp)
                var exception = WrapperGSDKError(
                    -129999,
                    extraErrorCode = -1000,
                    additionalInfo = "mux err_code: $resultError, err_msg: $msg"
                )
                // Unlike mux, the timeout extra here carries only msg, with no "timeout" prefix.
                processMonitor.debugProcessMonitor("mix", 2, resultCode = 60, extra = msg ?: "", duration = cost)
                it.onError(
                    PostProcessException(
                        PostProcessError.MUX_ERROR,
                        60,
                        gsdkError = exception
                    )
                )
            } else {
                held.set(false)
                sEditorSemaphore.release()
                val cost = (System.currentTimeMillis() - startTimestamp)
                var exception = WrapperGSDKError(
                    -129999,
                    extraErrorCode = -1000,
                    additionalInfo = "mux err_code: $resultError, err_msg: $msg"
                )
                // Failure follows the same mapping as mux: result code 61 with extra code -1001.
                if (resultError == 0) {
                    processMonitor.debugProcessMonitor("mix", 2, extra = msg ?: "", duration = cost)
                    it.onNext(outPathList)
                    it.onComplete()
                } else {
                    processMonitor.debugProcessMonitor("mix", 2, resultCode = 61, extra = "err_code: $resultError, err_msg: $msg", duration = cost)
                    it.onError(
                        PostProcessException(
                            PostProcessError.MUX_ERROR,
                            61,
                            gsdkError = exception.fromExtraCode(-1001)
                        )
                    )
                }
            }
        }.doOnError { if (held.getAndSet(false)) sEditorSemaphore.release() }
    }

    /**
     * Cuts inVideoPath into the clips described by cutInfos, optionally with inAudioPath and a
     * list of audio crops. On success it emits the very cutInfos list it was given.
     */
    @SuppressLint("NewApi")
    fun cutVideo(
        debug: Boolean,
        inVideoPath: String,
        cutInfos: ArrayList<CutInfo>,
        processTask: IProcessTask,
        audioEncoder: String = "copy",
        inAudioPath: String? = null,
        audioInfoList: ArrayList<CutInfo> = ArrayList(),
        audioListEncoder: String = "copy"
    ): Observable<List<CutInfo>> {
        // Runs when cutVideo is called, not when the result is subscribed. Each cutVideoFinish
        // call runs inside the subscription, so an Observable that is never subscribed records a
        // start with no finish.
        cutVideoStart()
        val held = AtomicBoolean(false)
        return Observable.create<List<CutInfo>> {
            sEditorSemaphore.acquire()
            held.set(true)
            val startTimestamp = System.currentTimeMillis()
            processTask.debugProcessMonitor("cut", 0, extra = "inVideoPath: $inVideoPath, cropInfo: $cutInfos")
            // An empty list fails with code 80 before any worker call. This path has no explicit
            // release, so the permit comes back through doOnError because held is still true.
            if (cutInfos.isEmpty()) {
                processTask.debugProcessMonitor("cut", 2, resultCode = 80)
                // cutVideoFinish gets the same result code as the monitor (0, 80, 81 or 82), along
                // with the clip count.
                cutVideoFinish(80, cutInfos.size)
                it.onError(
                    PostProcessException(
                        PostProcessError.NO_HIGHLIGHT,
                        80,
                        gsdkError = WrapperGSDKError(
                            -121001,
                            additionalInfo = "cutVideo no cut info"
                        )
                    )
                )
            } else {
                val intent = Intent(app, WorkerService::class.java)
                val bundle = Bundle()
                bundle.putBinder("client", this)
                intent.putExtra("client_bundle", bundle)
                intent.putExtra("debug", debug)
                intent.putExtra("so_loader_name", ReplayManager.soLoaderName)
                intent.putExtra("cmd", "ffmpeg_cut")
                intent.putExtra("in_mp4_path", inVideoPath)
                // inAudioPath may be null and is then stored as a null string extra.
                intent.putExtra("in_audio_path", inAudioPath)
                // The whole CutInfo list goes as one extra, unlike muxList, which sends only path
                // strings.
                intent.putExtra("crop_info", cutInfos)
                intent.putExtra("audio_crop_path_list", audioInfoList)
                intent.putExtra("audio_encoder", audioEncoder)
                intent.putExtra("audio_list_encoder", audioListEncoder)
                app.startService(intent)
                if (!waitLatch.await(
                        TIMEOUT,
                        TimeUnit.SECONDS
                    )
                ) {
                    held.set(false)
                    sEditorSemaphore.release()
                    val cost = (System.currentTimeMillis() - startTimestamp)
                    var exception = WrapperGSDKError(
                        -129999,
                        extraErrorCode = -1000,
                        additionalInfo = "cutVideo err_code: $resultError, err_msg: $msg"
                    )
                    // A timeout maps to code 81 with CLIP_ERROR.
                    processTask.debugProcessMonitor("cut", 2, resultCode = 81, extra = msg ?: "", duration = cost)
                    cutVideoFinish(81, cutInfos.size)
                    it.onError(
                        PostProcessException(
                            PostProcessError.CLIP_ERROR,
                            81,
                            gsdkError = exception
                        )
                    )
                } else {
                    held.set(false)
                    sEditorSemaphore.release()
                    val cost = (System.currentTimeMillis() - startTimestamp)
                    var exception = WrapperGSDKError(
                        -129999,
                        extraErrorCode = -1000,
                        additionalInfo = "cutVideo err_code: $resultError, err_msg: $msg"
                    )
                    // Any nonzero resultError takes the failure branch with code 82 and extra code
                    // -1002.
                    if (resultError == 0) {
                        processTask.debugProcessMonitor("cut", 2, extra = msg ?: "", duration = cost)
                        cutVideoFinish(0, cutInfos.size)
                        it.onNext(cutInfos)
                        it.onComplete()
                    } else {
                        // This failure text alone also includes resultCmd, next to the code and
                        // message.
                        processTask.debugProcessMonitor("cut", 2, resultCode = 82, extra = "err_code: $resultError, error_cmd: $resultCmd, err_msg: $msg", duration = cost)
                        cutVideoFinish(82, cutInfos.size)
                        it.onError(
                            PostProcessException(
                                PostProcessError.CLIP_ERROR,
                                82,
                                gsdkError = exception.fromExtraCode(-1002)
                            )
                        )
                    }
                }
            }
        }.doOnError { if (held.getAndSet(false)) sEditorSemaphore.release() }
    }

    /**
     * The required API level 18 matches the Bundle.putBinder call below. Joins the clips in
     * cutInfos into concatPath and emits that path string on success.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun concat(debug: Boolean, cutInfos: ArrayList<CutInfo>, concatPath: String, processTask: IProcessTask): Observable<String> {
        val held = AtomicBoolean(false)
        return Observable.create<String> {
            sEditorSemaphore.acquire()
            held.set(true)
            val startTimestamp = System.currentTimeMillis()
            processTask.debugProcessMonitor("concat", 0, extra = "cropInfo: $cutInfos concat: $concatPath")
            // An empty list fails with code 110 and no worker call. As in cutVideo, the permit is
            // returned by doOnError because held was never cleared.
            if (cutInfos.isEmpty()) {
                processTask.debugProcessMonitor("concat", 2, resultCode = 110)
                it.onError(
                    PostProcessException(
                        PostProcessError.NO_HIGHLIGHT,
                        110,
                        gsdkError = WrapperGSDKError(
                            -121001,
                            additionalInfo = "concat no cut info"
                        )
                    )
                )
            } else {
                val intent = Intent(app, WorkerService::class.java)
                val bundle = Bundle()
                bundle.putBinder("client", this)
                intent.putExtra("client_bundle", bundle)
                intent.putExtra("debug", debug)
                intent.putExtra("so_loader_name", ReplayManager.soLoaderName)
                intent.putExtra("cmd", "ffmpeg_concat")
                // Sends the CutInfo list itself, just as cutVideo does, together with the single
                // output path.
                intent.putExtra("crop_info", cutInfos)
                intent.putExtra("concat_path", concatPath)
                app.startService(intent)
                if (!waitLatch.await(
                        TIMEOUT,
                        TimeUnit.SECONDS
                    )
                ) {
                    held.set(false)
                    sEditorSemaphore.release()
                    val cost = (System.currentTimeMillis() - startTimestamp)
                    var exception = WrapperGSDKError(
                        -129999,
                        extraErrorCode = -1000,
                        additionalInfo = "concat err_code: $resultError, err_msg: $msg"
                    )
                    // A timeout is reported with code 111 under CLIP_ERROR, not VIDEO_MERGE_ERROR.
                    processTask.debugProcessMonitor("concat", 2, resultCode = 111, extra = msg ?: "", duration = cost)
                    it.onError(
                        PostProcessException(
                            PostProcessError.CLIP_ERROR,
                            111,
                            gsdkError = exception
                        )
                    )
                } else {
                    held.set(false)
                    sEditorSemaphore.release()
                    val cost = (System.currentTimeMillis() - startTimestamp)
                    var exception = WrapperGSDKError(
                        -129999,
                        extraErrorCode = -1000,
                        additionalInfo = "concat err_code: $resultError, err_msg: $msg"
                    )
                    if (resultError == 0) {
                        processTask.debugProcessMonitor("concat", 2, extra = msg ?: "", duration = cost)
                        it.onNext(concatPath)
                        it.onComplete()
                    } else {
                        // A worker failure maps to VIDEO_MERGE_ERROR with code 112 and extra code
                        // -1003.
                        processTask.debugProcessMonitor("concat", 2, resultCode = 112, extra = "err_code: $resultError, err_msg: $msg", duration = cost)
                        it.onError(
                            PostProcessException(
                                PostProcessError.VIDEO_MERGE_ERROR,
                                112,
                                gsdkError = exception.fromExtraCode(-1003)
                            )
                        )
                    }
                }
            }
        }.doOnError { if (held.getAndSet(false)) sEditorSemaphore.release() }
    }
}
