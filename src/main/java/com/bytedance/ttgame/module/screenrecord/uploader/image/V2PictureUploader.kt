/*
 * Uploads a list of local image files through BDImageXUploader and turns its notifications into
 * numbered messages for an IUploadHandler. init has to come first: it sets the lateinit fields
 * that start, getTotalFileSize and the listener read, and marks every path false in the status
 * map. start configures the SDK with access key, secret key, session token, service id and domain
 * from PictureUploadConfig, installs a listener mapping SDK codes to progress, per-file finish,
 * error, log and uploader-finish events, then records the start time and starts the upload. A
 * batch-wide success or failure drains the SDK event log to the handler and closes the uploader.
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
import com.ss.bduploader.BDImageXInfo
import com.ss.bduploader.BDImageXUploader
import com.ss.bduploader.BDImageXUploaderListener
import com.ss.bduploader.UploadEventManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class V2PictureUploader : IBaseUploader {

    companion object {
        private const val TAG = "V1PictureUploader"
    }

    private var mUploader: BDImageXUploader? = null

    /**
     * Path to done flag; the listener sets an entry true on per-file success while callers may
     * read it concurrently through getFileStatusMap.
     */
    private var mFileStatusMap: ConcurrentHashMap<String, Boolean> =
        ConcurrentHashMap<String, Boolean>()

    private lateinit var uploadHandler: IUploadHandler

    private lateinit var fileList: List<String>

    private lateinit var config: PictureUploadConfig

    private lateinit var serverParams: String

    private var mStartTime = 0L
    /**
     * Set only by the all-files success notification, as elapsed milliseconds since mStartTime;
     * otherwise it stays 0.
     */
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
        // Repeated paths share one key, so the map may be smaller than fileList.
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

    override fun getFileStatusMap(): Map<String, Boolean> {
        // The live map is returned, not a snapshot.
        return mFileStatusMap
    }

    override fun getTotalFileSize(): Long {
        // Lengths are summed per path, and any path whose lookup throws is logged and counted as
        // 0.
        return fileList.sumOf {
            kotlin.runCatching {
                File(it).length()
            }.getOrElse { error ->
                Util.debugLog("get file length error: ", error)
                0L
            }
        }
    }

    /**
     * Intentionally a no-op for this uploader; no speed limit is applied.
     */
    override fun limitSpeed() {
    }

    override fun start() {
        try {
            mUploader = BDImageXUploader()
            mUploader?.apply {
                setFilePath(fileList.size, fileList.toTypedArray())
                setServerParameter(serverParams)
                setTopAccessKey(config.accessKeyIdV2)
                setTopSecretKey(config.secretAccessKeyV2)
                setTopSessionToken(config.sessionTokenV2)
                setServiceID(config.serviceIdV2)
                setUploadDomain(config.hostNameV2)
                setSliceRetryCount(config.sliceRetryCount)
                setSocketNum(config.socketNumber)
                setMaxFailTime(config.maxFailTime)
                setFileRetryCount(config.fileRetryCount)
            }
            mUploader?.setListener(object : BDImageXUploaderListener {
                private var filePath = ""
                private var tosKey = ""
                // Unlike the other fields, errorCode starts at -1, so an error notification
                // arriving with null info reports -1.
                private var errorCode: Long = -1
                override fun onNotify(what: Int, parameter: Long, info: BDImageXInfo?) {
                    info?.apply {
                        if (mFileIndex > -1) {
                            // mFileIndex -1 leaves filePath at its previous value, so events
                            // without a file index are attributed to the last file seen.
                            filePath = fileList[mFileIndex]
                        }
                        tosKey = mImageTosKey ?: ""
                        errorCode = mErrorCode.toLong()
                    }
                    when (what) {
                        //sdk通用消息类型，进度全部文件进度
                        1 -> uploadHandler.sendMsg(
                            1,
                            ProgressEvent(filePath, parameter / 100F)
                        )
                        //上传完成      分片文件完成
                        6 -> {
                            // Per-file success marks the path done, then sends full progress
                            // followed by the finish event carrying the stored key, which is empty
                            // if mImageTosKey was null.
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
                        7 -> uploadHandler.sendMsg(
                            3,
                            ErrorEvent(errorCode, "", filePath)
                        )
                        //上传完成(所有
                        0 -> {
                            mDuration = System.currentTimeMillis() - mStartTime
                            // Pops every buffered SDK event and forwards them with the V3 log type
                            // before the finish event, so the log arrives first.
                            uploadHandler.sendMsg(
                                4,
                                LogEvent(UploadEventManager.instance.popAllEvents(), LogType.APPLOG_V3)
                            )
                            uploadHandler.sendMsg(5,UploaderFinishEvent(this@V2PictureUploader))
                            // Closing after the finish event frees the SDK uploader; the isClosed
                            // guard makes a second close from the owner return at once.
                            close()
                        }
                        //上传失败(所有
                        2 -> {
                            uploadHandler.sendMsg(
                                4,
                                LogEvent(UploadEventManager.instance.popAllEvents(), LogType.APPLOG_V3)
                            )
                            close()
                        }
                    }
                }

                override fun imageXUploadCheckNetState(errorCode: Int, tryCount: Int): Int {
                    // Returns 1 for every errorCode and tryCount; the inputs are not inspected.
                    return 1
                }

                override fun onLog(what: Int, code: Int, info: String?) {
                    Util.debugLog("$TAG onLog() called with: what = $what, code = $code, info = $info")
                }

            })
            // Start time is recorded after the listener is set and just before start, so
            // configuration time is excluded from mDuration.
            mStartTime = System.currentTimeMillis()
            mUploader?.start()
        } catch (e: Exception) {
            e.printStackTrace()
            Util.debugLog("$TAG create BDImageXUploader failed: ", e)
            uploadHandler.sendMsg(
                3,
                ErrorEvent(
                    -999L,
                    "$TAG create BDImageXUploader failed: ${Util.throwableToMsg(e)}",
                    ""
                )
            )
        }
    }

    override fun close() {
        if (isClosed()) return
        // setClosed(true) runs only if both SDK calls succeed; after a throw the uploader stays
        // open and a later close retries.
        kotlin.runCatching {
            //先调用close再调用stop方法
            mUploader?.close()
            mUploader?.stop()
            setClosed(true)
        }.getOrElse {
            it.printStackTrace()
        }
    }
}
