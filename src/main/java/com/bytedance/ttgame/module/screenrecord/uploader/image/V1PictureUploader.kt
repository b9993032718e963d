/*
 * Uploads a list of local image files through TTImageXUploader and relays its callbacks to an
 * IUploadHandler as numbered messages. init must run before start, getTotalFileSize or any
 * callback, since it fills the lateinit fields and seeds the status map with false for each path.
 * start configures the SDK uploader from PictureUploadConfig, installs a listener that turns SDK
 * notification codes into progress, per-file finish, error, log and uploader-finish events, then
 * records the start time and starts the upload. The listener marks a path true on a per-file
 * success and calls close once the whole batch succeeds or fails.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.image

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.uploader.ErrorEvent
import com.bytedance.ttgame.module.screenrecord.uploader.IBaseUploader
import com.bytedance.ttgame.module.screenrecord.uploader.IUploadHandler
import com.bytedance.ttgame.module.screenrecord.uploader.LogEvent
import com.bytedance.ttgame.module.screenrecord.uploader.LogType
import com.bytedance.ttgame.module.screenrecord.uploader.ProgressEvent
import com.bytedance.ttgame.module.screenrecord.uploader.SingleFinishEvent
import com.bytedance.ttgame.module.screenrecord.uploader.UploaderFinishEvent
import com.bytedance.ttgame.module.screenrecord.uploader.model.PictureUploadConfig
import com.ss.ttuploader.TTImageXInfo
import com.ss.ttuploader.TTImageXUploader
import com.ss.ttuploader.TTImageXUploaderListener
import com.ss.ttuploader.UploadEventManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class V1PictureUploader : IBaseUploader {

    companion object {
        private const val TAG = "V1PictureUploader"
    }

    private var mUploader: TTImageXUploader? = null

    /**
     * Keyed by file path and false until the SDK reports that file finished; a concurrent map lets
     * listener writes and reads through getFileStatusMap share it without extra locking.
     */
    private var mFileStatusMap: ConcurrentHashMap<String, Boolean> =
        ConcurrentHashMap<String, Boolean>()

    private lateinit var uploadHandler: IUploadHandler

    private lateinit var fileList: List<String>

    private lateinit var config: PictureUploadConfig

    private lateinit var serverParams: String

    /**
     * mDuration stays 0 until the all-files success notification sets it to now minus mStartTime,
     * so a batch-wide failure leaves it at 0.
     */
    private var mStartTime = 0L
    private var mDuration = 0L

    override fun init(
        uploadHandler: IUploadHandler,
        fileList: List<String>,
        config: PictureUploadConfig,
        serverParams: String
    ) {
        this.uploadHandler = uploadHandler
        this.fileList = fileList
        this.config = config
        this.serverParams = serverParams
        // Duplicate paths collapse into one key, so the map can hold fewer entries than fileList.
        fileList.forEach {
            mFileStatusMap[it] = false
        }
    }

    private var isClosed = false

    override fun isClosed(): Boolean {
        return isClosed
    }

    override fun setClosed(isClosed: Boolean) {
        this.isClosed = isClosed
    }

    override fun getDuration(): Long {
        return this.mDuration
    }

    override fun getTotalFileSize(): Long {
        // A path whose length lookup throws adds 0 instead of failing the sum; for example files
        // of 100 and 250 bytes plus one failing path total 350.
        return fileList.sumOf {
            kotlin.runCatching {
                File(it).length()
            }.getOrElse { error ->
                Util.debugLog("get file length error: ", error)
                0L
            }
        }
    }

    override fun getFileStatusMap(): Map<String, Boolean> {
        // Returns the live map rather than a copy, so callers see status changes made after this
        // call.
        return mFileStatusMap
    }

    override fun limitSpeed() {
        //V1接口不支持限速
    }

    override fun start() {
        try {
            mUploader = TTImageXUploader()
            mUploader?.apply {
                setServerParameter(serverParams)
                setFilePath(fileList.size, fileList.toTypedArray())
                setUploadToken(config.auth)
                setImageUploadDomain(config.hostName)
                setSliceReTryCount(config.sliceRetryCount)
                setSliceTimeout(config.sliceTimeout)
                setSocketNum(config.socketNumber)
                setFileRetryCount(config.fileRetryCount)
            }
            // filePath, errorCode and tosKey live on the listener object and carry over between
            // callbacks, so a notification with null info or mFileIndex -1 reuses the last file
            // path seen.
            mUploader?.setListener(object : TTImageXUploaderListener {
                private var filePath = ""
                private var errorCode = 0L
                private var tosKey = ""
                private var progress = 0F
                override fun onNotify(what: Int, parameter: Long, info: TTImageXInfo?) {
                    info?.apply {
                        if (mFileIndex > -1) {
                            filePath = fileList[mFileIndex]
                        }
                        errorCode = mErrcode.toLong()
                        // A null mStoreUri becomes an empty key in the SingleFinishEvent.
                        tosKey = mStoreUri ?: ""
                    }
                    when (what) {
                        //上传完成      分片文件完成
                        3 -> {
                            // Progress 1F is sent before the finish event, so the handler sees the
                            // file at full progress first.
                            mFileStatusMap[filePath] = true
                            uploadHandler.sendMsg(
                                1,
                                ProgressEvent(filePath, 1F)
                            )
                            uploadHandler.sendMsg(
                                2,
                                SingleFinishEvent(filePath, tosKey)
                            )
                        }
                        //上传失败
                        4 -> {
                            uploadHandler.sendMsg(3, ErrorEvent(errorCode, "", filePath))
                        }
                        //上传完成(所有
                        0 -> {
                            mDuration = System.currentTimeMillis() - mStartTime
                            // Drains all buffered image events from the SDK's shared event manager
                            // so they are reported once with the V1 log type.
                            uploadHandler.sendMsg(
                                4,
                                LogEvent(UploadEventManager.instance.popAllImageEvents(), LogType.APPLOG_V1)
                            )
                            uploadHandler.sendMsg(5, UploaderFinishEvent(this@V1PictureUploader))
                            // Closing here releases the SDK uploader right after the batch result
                            // is delivered; the isClosed guard keeps a later close from the owner
                            // harmless.
                            close()
                        }
                        //上传失败(所有
                        2 -> {
                            uploadHandler.sendMsg(
                                4,
                                LogEvent(UploadEventManager.instance.popAllImageEvents(), LogType.APPLOG_V1)
                            )
                            close()
                        }
                    }
                }
            })
            // Taken after configuration and just before start, so mDuration measures only the
            // upload itself.
            mStartTime = System.currentTimeMillis()
            mUploader?.start()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Util.debugLog("$TAG create TTImageXUploader failed: ", throwable)
            uploadHandler.sendMsg(
                3,
                ErrorEvent(
                    -999L,
                    "$TAG create TTImageXUploader failed: ${Util.throwableToMsg(throwable)}",
                    ""
                )
            )
        }
    }

    override fun close() {
        // If stop or close throws, setClosed is skipped, so a later call to close tries again.
        if (isClosed()) return
        kotlin.runCatching {
            mUploader?.stop()
            mUploader?.close()
            setClosed(true)
        }.getOrElse {
            it.printStackTrace()
        }
    }
}
