/*
 * Uploads a list of picture files in batches, runs a bounded number of uploaders at once, and
 * reports overall progress, a path-to-key map and the final outcome to a callback. Files already
 * in the task's completed map count as done at construction and are never queued again.
 * startUploadImageList starts a HandlerThread, and the uploaders post numbered messages to
 * UploadHandler, whose handle* methods run on that thread. Each uploader that finishes starts the
 * next batch, until all files succeed, an error stops everything, or the observed task status
 * interrupts it. Every terminal callback ends status observation before it is forwarded.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import com.bytedance.ttgame.module.screenrecord.SingleDataObserver
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.net.PictureUploadConfigResponseData
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.uploader.image.V1PictureUploader

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

import kotlin.properties.Delegates

import org.json.JSONException

class FileUploadController(private val mFileList: List<String>, private val mProcessTask: HighlightProcessTask,
                           private val mCallBack: UploadCallback) {

    /**
     * Stops the uploads and reports an interrupt when the status turns true while the task is not
     * in process status, and returns true only in that case.
     */
    private val mTaskStatusObserver = object : SingleDataObserver<Boolean>(mProcessTask.mTaskStatusChangedLiveData,
            mProcessTask.mMainHandler) {
        override fun handle(data: Boolean): Boolean {
            if (data && !mProcessTask.isProcessStatus()) {
                stopUpload()
                mWrapperUploadCallBack.onInterrupt()
                return true
            }
            return false
        }
    }

    /**
     * Key for every file that succeeded, including those taken from the task's completed map at
     * construction; the whole map is passed to onSuccess.
     */
    private var mFilePath2TosKeyMap: HashMap<String, String> = HashMap()
    /**
     * Per-file progress from 0 to 1; files that were already completed start at 1, so they count
     * toward the total.
     */
    private var mFilePath2ProgressMap: HashMap<String, Float> = HashMap()

    private val mTotalFileCount = mFileList.size
    /**
     * Paths not yet handed to an uploader; uploadNext drains it in batches.
     */
    private var mPendingUploadFileQueue = LinkedList<String>(mFileList)

    private var mTotalProgress: Float = 0F

    private var mUploadSuccessCount : Int = 0
    private lateinit var mUploaderType: UploaderType
    private var mUploaderList : MutableList<IBaseUploader> = ArrayList()
    private var mPictureConfig : PictureUploadConfigResponseData? = null

    /**
     * Both are set in startUploadImageList, and Delegates.notNull throws if they are read before
     * then.
     */
    private var mTotalConcurrentUploader : Int by Delegates.notNull()
    private var mUploaderImageLimit : Int by Delegates.notNull()

    private lateinit var mUploaderThread: HandlerThread
    private lateinit var mUploadHandler: UploadHandler

    /**
     * Removes paths that already have a stored key, for example 5 files with 2 stored leave 3
     * queued, a success count of 2 and two entries of 1F; a null or empty key leaves the path
     * queued.
     */
    init {
        mPendingUploadFileQueue.iterator().let {
            while (it.hasNext()) {
                val path = it.next()
                val tosKey = mProcessTask.mUploadCompletedMap[path]
                if (tosKey.isNullOrEmpty()) {
                    continue
                }
                mFilePath2TosKeyMap[path] = tosKey
                mFilePath2ProgressMap[path] = 1F
                mUploadSuccessCount ++

                it.remove()
            }
        }
    }

    /**
     * Terminal callbacks end status observation first, so the observer cannot interrupt after a
     * result is delivered; progress passes straight through.
     */
    private var mWrapperUploadCallBack: UploadCallback = object : UploadCallback {
        override fun onSuccess(filePath2TosKeyMap: HashMap<String, String>) {
            mTaskStatusObserver.endObserve()
            mCallBack.onSuccess(filePath2TosKeyMap)
        }

        override fun onInterrupt() {
            mTaskStatusObserver.endObserve()
            mCallBack.onInterrupt()
        }

        override fun onError(errorCode: Long, errorMsg: String) {
            mTaskStatusObserver.endObserve()
            mCallBack.onError(errorCode, errorMsg)
        }

        override fun onProgress(progress: Float) {
            mCallBack.onProgress(progress)
        }
    }

    /**
     * Polls up to mUploaderImageLimit paths into one uploader, so a limit of 10 and 23 pending
     * give batches of 10, 10 and 3; returns false without creating anything when the queue is
     * empty.
     */
    private fun uploadNext() : Boolean {
        if (mPendingUploadFileQueue.isEmpty()) {
            return false
        }

        val uploadList = ArrayList<String>()
        while (uploadList.size < mUploaderImageLimit) {
            val path =mPendingUploadFileQueue.poll()
            if (path.isNullOrEmpty())
                break
            uploadList.add(path)
        }

        val uploader = createUploader(uploadList, mUploaderType)
        // Kept so that stopUpload can close every uploader it started.
        mUploaderList.add(uploader)
        uploader.start()
        return true
    }

    /**
     * mPictureConfig must already be set, because the !! throws otherwise. For V2 the class is
     * loaded by reflection, and any Throwable from loading, casting or init is logged and falls
     * back to V1.
     */
    @SuppressLint("PrivateApi")
    private fun createUploader(list: List<String>, uploaderType: UploaderType): IBaseUploader {
        val appId = ReplayManager.appId
        val deviceId = ReplayManager.getDeviceId()
        val serverParams: String = "region=${mPictureConfig!!.toConfig().region}&appid=${appId}&did=$deviceId"
        if (uploaderType == UploaderType.V2_PICTURE ) {
            try {
                val uploader = Class.forName("com.bytedance.ttgame.module.screenrecord.uploader.image.V2PictureUploader").newInstance() as IBaseUploader
                uploader.init(mUploadHandler, list, mPictureConfig?.toConfig()!!, serverParams)
                return uploader
            } catch (e: Throwable) {
                if(ReplayManager.debug)
                    e.printStackTrace()
                Util.debugLog("load v2 pic uploader failed, fallback to v1")
            }
        }
        val uploader = V1PictureUploader()
        uploader.init(mUploadHandler, list, mPictureConfig?.toConfig()!!, serverParams)
        return uploader
    }


    /**
     * Once a start has set mPictureConfig, later calls return at once. The handler thread must
     * exist before uploaders are created, since each uploader's init receives mUploadHandler, and
     * the config and limits must be set before uploadNext.
     */
    fun startUploadImageList(config: PictureUploadConfigResponseData) {

        if (mPictureConfig != null) {
            return
        }

        if (mFileList.isEmpty()) {
            // An empty list reports error -1 and starts no thread.
            mWrapperUploadCallBack.onError(-1, "mFileList.isNullOrEmpty() !")
            return
        }

        // When every file was already completed, success is reported with progress 1 and no
        // uploader or thread is created.
        if (mTotalFileCount == mUploadSuccessCount) {
            // 全部上传成功了
            mTotalProgress = 1F
            mWrapperUploadCallBack.onProgress(mTotalProgress)
            mWrapperUploadCallBack.onSuccess(mFilePath2TosKeyMap)
            return
        }

        mUploaderThread = HandlerThread("UploaderEvent-Thread")
        mUploaderThread.start()
        mUploadHandler = UploadHandler(this, mUploaderThread.looper)

        mPictureConfig = config
        mUploaderType = if (ScreenRecordSettings.isUsePictureUploadSdkV2()) UploaderType.V2_PICTURE else UploaderType.V1_PICTURE
        mTotalConcurrentUploader = ScreenRecordSettings.imageUploadParallelNum()
        mUploaderImageLimit = ScreenRecordSettings.imageUploadCountPerTask()

        // Starts up to mTotalConcurrentUploader batches, so 3 parallel with a limit of 10 and 15
        // pending start 10 and 5, and the third uploadNext returns false; later batches start from
        // handleUploaderFinish.
        for (i in 0 until mTotalConcurrentUploader) {
            if (!uploadNext()) {
                break
            }
        }

        mTaskStatusObserver.startObserve()
    }

    /**
     * Requires the handler created in startUploadImageList. Quitting first drops messages still
     * queued and any sent later, then each uploader is closed.
     */
    fun stopUpload() {
        mUploadHandler.quit()
        for (uploader in mUploaderList) {
            uploader.close()
        }
    }

    /**
     * V1 entries are sent under a fixed name, and V3 entries under each object's "event" value. A
     * failing entry is printed and skipped, so the rest are still sent, and other log types are
     * ignored.
     */
    private fun handleLog(event: LogEvent) {
        Util.debugLog(event.toString())
        when (event.logType){
            LogType.APPLOG_V1 -> {
                // V1
                val arr = event.events
                if (arr != null) {
                    val length = arr.length()
                    for (i in 0 until length) {
                        try {
                            ReplayManager.sendLogV1("video_upload", arr.getJSONObject(i))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            LogType.APPLOG_V3 -> {
                val arr = event.events
                if (arr != null) {
                    val length = arr.length()
                    for (i in 0 until length) {
                        try {
                            val logObj = arr.getJSONObject(i)
                            if (logObj != null) {
                                val s = logObj["event"]
                                ReplayManager.sendLog(s.toString(),logObj)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * An error from any one uploader ends the whole upload.
     */
    private fun handleError(event: ErrorEvent) {
        stopUpload()
        mWrapperUploadCallBack.onError(event.errorCode, event.errorMsg)
    }

    /**
     * Recomputes the total as the mean over all files, with files not yet reported counting 0, and
     * reports it only when it rises by more than 0.05. For example, with 4 files and {a:1, b:0.5}
     * the total is 0.375, which is reported if the last value was 0.3.
     */
    private fun handleProgress(event: ProgressEvent) {
        mFilePath2ProgressMap[event.filePath] = event.progress
        var progress = 0F
        for (tempProgress in mFilePath2ProgressMap.values) {
            tempProgress?.let {
                progress += (tempProgress / mTotalFileCount)
            }
        }
        if (progress - mTotalProgress > 0.05) {
            mTotalProgress = progress
            mWrapperUploadCallBack.onProgress(mTotalProgress)
        }
    }

    /**
     * Also writes to the task's completed map, so a later controller for the same task skips this
     * file in its init.
     */
    private fun handleFileFinish(event: SingleFinishEvent) {
        mUploadSuccessCount++
        mFilePath2TosKeyMap[event.filePath] = event.tosKey
        mProcessTask.mUploadCompletedMap[event.filePath] = event.tosKey
    }

    /**
     * Records this uploader's stats, counting true entries as successes. When all files have
     * succeeded, progress is forced to 1 before success is reported. Otherwise the next batch
     * starts, which keeps concurrency steady until the queue empties.
     */
    private fun handleUploaderFinish(event: UploaderFinishEvent) {
        val fileCount = event.uploader.getFileStatusMap().size
        val successCnt = event.uploader.getFileStatusMap().values.count { it }
        mProcessTask.mProcessTracker.pictureUploadResult(ScreenRecordSettings.isUsePictureUploadSdkV2(),
            event.uploader.getDuration(), event.uploader.getTotalFileSize(),
            fileCount, successCnt)

        if (mUploadSuccessCount == mTotalFileCount) {
            // 全部上传成功了
            if (mTotalProgress != 1.0F) {
                mTotalProgress = 1F
                mWrapperUploadCallBack.onProgress(mTotalProgress)
            }

            stopUpload()
            mWrapperUploadCallBack.onSuccess(mFilePath2TosKeyMap)
            return
        }

        val result = uploadNext()
        if (!result) {
            // 所有文件已开始上传
            Util.debugLog("All the files are starting to upload !")
        }
    }

    /**
     * Runs on the uploader thread's looper and carries events from the uploaders to the
     * controller.
     */
    private class UploadHandler(val fileUploadController: FileUploadController, looper: Looper): Handler(looper), IUploadHandler {

        /**
         * Sending and quitting hold the same lock, so no message is queued after the quit flag is
         * set.
         */
        private val mQuitLock = Object()
        private var isQuited = false

        override fun sendMsg(what: Int, obj: Any?) {
            synchronized(mQuitLock) {
                if (isQuited)
                    return
                obtainMessage(what, obj).sendToTarget()
            }
        }

        fun quit() {
            synchronized(mQuitLock) {
                isQuited = true
                fileUploadController.mUploaderThread.quit()
            }
        }

        /**
         * Codes 1 to 5 map to the handle* methods and other codes are ignored; msg.obj must have
         * the type the code expects, or the cast throws.
         */
        override fun handleMessage(msg: Message) {
            Util.debugLog("handleMessage() called with: msg = $msg")
            // message codes sent by the uploaders
            when (msg.what) {
                1 -> {
                    fileUploadController.handleProgress(msg.obj as ProgressEvent)
                }
                2 -> {
                    fileUploadController.handleFileFinish(msg.obj as SingleFinishEvent)
                }
                3 -> {
                    fileUploadController.handleError(msg.obj as ErrorEvent)
                }
                4 -> {
                    fileUploadController.handleLog(msg.obj as LogEvent)
                }
                5 -> {
                    fileUploadController.handleUploaderFinish(msg.obj as UploaderFinishEvent)
                }
            }
        }
    }
}
