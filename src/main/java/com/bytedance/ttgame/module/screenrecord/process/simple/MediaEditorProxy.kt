/*
 * Runs media edits through WorkerService and reports the result as an RxJava Observable.
 * lightProcess returns a cold Observable whose subscription blocks: it takes a permit from
 * sEditorSemaphore, checks that the task is still in PROCESS state, and starts the service with
 * the edit lists and this proxy as a binder. It then waits on waitLatch and turns resultError into
 * either the output path or an error. The permit is shared by all calls, and the permitHeld flag
 * lets doOnError return it without a second release. cancelMediaEditor sends a cancel command for
 * a task id through the same service.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.process.VideoEditorProxy
import com.bytedance.ttgame.module.screenrecord.process.Worker
import com.bytedance.ttgame.module.screenrecord.process.WorkerService

import io.reactivex.Observable

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class MediaEditorProxy(
        app: Context
) : VideoEditorProxy(app) {
    /**
     * Nothing runs until subscription, and then the subscribing thread blocks, first on the
     * semaphore and then for up to 350 seconds on the latch.
     */
    fun lightProcess(
            debug: Boolean,
            processTask: IProcessTask,
            videoInfoList: List<SimpleVideoInfo>,
            bgmInfoList: List<SimpleBGMInfo>,
            stickerInfoList: List<ISimpleStickerInfo>,
            outputInfo: SimpleOutputInfo,
            outputPath: String
    ): Observable<String> {
        // True only while this subscription owns a semaphore permit.
        val permitHeld = AtomicBoolean(false)
        val addBGMObservable = Observable.create<String> { emitter ->
            Util.debugLog("taskId: ${processTask.mTaskId} lightProcess before sEditorSemaphore.acquire()")
            // Blocks until a permit is free, so concurrent calls queue here as far as the permit
            // count allows.
            sEditorSemaphore.acquire()
            permitHeld.set(true)
            Util.debugLog("taskId: ${processTask.mTaskId} lightProcess after sEditorSemaphore.acquire()")
            // Checked after the permit is taken, because the task may have left PROCESS state
            // during the wait; this path starts no service and keeps the permit.
            if(processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
                Util.debugLog("call lightProcess: cancel")
                emitter.onError(
                        TaskProcessException(IProcessTask.TaskHighlightProcessStatus.LOCAL_EDITOR)
                )
                return@create
            }
            // Two slots filled by guessEventName: index 0 goes to Util.debugMonitor on success,
            // index 1 to the task's process monitor.
            val eventNameArray = Array<String>(2) { "" }
            guessEventName(videoInfoList, bgmInfoList, stickerInfoList, eventNameArray)
            val eventName = eventNameArray[0]
            val arithEventName = eventNameArray[1]
            val pullActionStartTimestamp = System.currentTimeMillis()
            // Stage 0 marks the start; each result branch below reports stage 2 with the elapsed
            // milliseconds.
            processTask.debugProcessMonitor(arithEventName, 0, extra = "videoInfoList: $videoInfoList, bgmInfoList: $bgmInfoList, stickerInfoList: $stickerInfoList, outputInfo: $outputInfo")

            val intent = Intent(app, WorkerService::class.java).apply {
                Bundle().apply {
                    // Puts this proxy into the bundle as a binder, so the service side can reach
                    // it for callbacks.
                    putBinder("client", this@MediaEditorProxy)
                }.apply {
                    putExtra("client_bundle", this)
                }
                putExtra("debug", debug)
                putExtra("so_loader_name", ReplayManager.soLoaderName)
                putExtra(Worker.KEY_TASK_ID, processTask.mTaskId)
                putExtra("cmd", MediaEditorCmdHandler.CMD_LIGHT_PROCESS)
                // Each list is copied into an ArrayList so it can go in as a Serializable extra;
                // MediaEditorCmdHandler casts it back under the same key.
                putExtra(MediaEditorCmdHandler.KEY_SIMPLE_VIDEO_INFO_LIST, ArrayList<SimpleVideoInfo>(videoInfoList))
                putExtra(MediaEditorCmdHandler.KEY_SIMPLE_BGM_INFO_LIST, ArrayList<SimpleBGMInfo>(bgmInfoList))
                putExtra(MediaEditorCmdHandler.KEY_STICKER_INFO_LIST, ArrayList<ISimpleStickerInfo>(stickerInfoList))
                putExtra(MediaEditorCmdHandler.KEY_SIMPLE_OUTPUT_INFO, outputInfo)
                putExtra(MediaEditorCmdHandler.KEY_OUTPUT_MP4_PATH, outputPath)
            }
            app.startService(intent)
            // await returns false when 350 seconds pass before the latch reaches zero, so timeout
            // is true only in that case.
            val timeout = !waitLatch.await(350L, TimeUnit.SECONDS)
            // The flag is cleared before the release, so the doOnError handler will not release
            // the permit again.
            permitHeld.set(false)
            sEditorSemaphore.release()
            val pullActionCostTimestamp = System.currentTimeMillis() - pullActionStartTimestamp
            // Timeout is checked first, so a timed-out run reports code 144 whatever resultError
            // holds.
            when {
                timeout -> {
                    val outError = WrapperGSDKError(
                            -129999,
                            extraErrorCode = -1000,
                            additionalInfo = "light process err_code: $resultError, err_msg: $msg"
                    )
                    processTask.debugProcessMonitor(arithEventName, 2, resultCode = 144, duration = pullActionCostTimestamp, extra = outError.additionalInfo ?: "")
                    emitter.onError(PostProcessException(PostProcessError.OTHER_ERROR, 144, gsdkError = outError))
                }
                // Zero is success: the output path is emitted once, then the stream completes.
                resultError == 0 -> {
                    Util.debugMonitor(eventName, 0)
                    processTask.debugProcessMonitor(arithEventName, 2, duration = pullActionCostTimestamp, extra = msg ?: "")
                    emitter.onNext(outputPath)
                    emitter.onComplete()
                }
                // -1 gives the same TaskProcessException as the cancelled-before-start check; any
                // other code gives a PostProcessException with code 145.
                resultError == -1 -> {
                    processTask.debugProcessMonitor(arithEventName, 2, resultCode = 145, duration = pullActionCostTimestamp, extra = "light process err_code: $resultError, err_msg: $msg")
                    emitter.onError(
                            TaskProcessException(IProcessTask.TaskHighlightProcessStatus.LOCAL_EDITOR)
                    )
                }
                else -> {
                    processTask.debugProcessMonitor(arithEventName, 2, resultCode = 145, duration = pullActionCostTimestamp, extra = "light process err_code: $resultError, err_msg: $msg")
                    emitter.onError(PostProcessException(PostProcessError.OTHER_ERROR, 145, gsdkError = WrapperGSDKError.toOther("light process err_code: $resultError, err_msg: $msg")))
                }
            }
        }
        // The early-cancel error leaves the permit held, and this returns it. Errors raised after
        // the wait were already released above, and the held flag avoids giving the permit
        // back a second time.
        return addBGMObservable.doOnError {
            Util.debugLog("addBGM doOnError: sEditorSemaphore.availablePermits() = ${sEditorSemaphore.availablePermits()}")
            if (permitHeld.getAndSet(false)) {
                sEditorSemaphore.release()
            }
        }
    }

    /**
     * Both slots always get the same name. For example, no BGM with one sticker gives
     * "add_sticker", while one BGM plus stickers, or empty lists, gives "light_process".
     */
    private fun guessEventName(videoInfoList: List<SimpleVideoInfo>, bgmInfoList: List<SimpleBGMInfo>, stickerInfoList: List<ISimpleStickerInfo>, eventNameArray: Array<String>) {
        if (bgmInfoList.isEmpty() && stickerInfoList.isNotEmpty()) {
            eventNameArray[0] = "add_sticker"
            eventNameArray[1] = "add_sticker"
        } else {
            eventNameArray[0] = "light_process"
            eventNameArray[1] = "light_process"
        }
    }

    /**
     * Sends the cancel command with the same client bundle and task id; on the service side
     * MediaEditorCmdHandler cancels the task and then stops the service.
     */
    @SuppressLint("NewApi")
    fun cancelMediaEditor(taskId: String) {
        val intent = Intent(app, WorkerService::class.java).apply {
            Bundle().apply {
                putBinder("client", this@MediaEditorProxy)
            }.apply {
                putExtra("client_bundle", this)
            }
            putExtra(Worker.KEY_TASK_ID, taskId)
            putExtra("cmd", MediaEditorCmdHandler.CMD_CANCEL_MEDIA_EDITOR)
        }
        app.startService(intent)
    }
}
