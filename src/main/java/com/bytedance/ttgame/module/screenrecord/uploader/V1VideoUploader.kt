/*
 * Wraps a TTVideoUploader so the screen-record module can upload a recorded file through
 * IVideoUploader. init must run first: it stores the caller's listener and builds the delegate
 * with this object as the delegate's listener. Until then start, stop and close do nothing. The
 * delegate reports back through onNotify, which flushes queued upload events to logging and turns
 * each report into a progress, success or error call on the stored listener.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig
import com.ss.ttuploader.TTVideoInfo
import com.ss.ttuploader.TTVideoUploader
import com.ss.ttuploader.TTVideoUploaderListener
import com.ss.ttuploader.UploadEventManager
import java.io.File

class V1VideoUploader : IVideoUploader, TTVideoUploaderListener {

    /**
     * Null until init runs, and start, stop and close reach it with ?., so they do nothing before
     * init.
     */
    private var delegate: TTVideoUploader? = null
    private var uploadListener: IVideoUploaderListener? = null

    /**
     * Each nullable config field falls back to a fixed default. For example, a null sliceSize
     * gives 512 * 1024 = 524288 and a null openTimeOut gives 5000 ms. uploadMaxSpeed is not passed
     * to this delegate.
     */
    override fun init(config: VideoUploadConfig, serverParams: String, uploadMaxSpeed: Int, file: File, uploadListener: IVideoUploaderListener?) {
        this.uploadListener = uploadListener
        delegate = TTVideoUploader().apply {
            setUserKey(config.userKey)
            setServerParameter(serverParams)
            setPathName(file.absolutePath)
            // Routes the delegate's callbacks to onNotify, onLog and the other overrides below.
            setListener(this@V1VideoUploader)
            setAuthorization(config.auth)
            setVideoUploadDomain(config.hostName)
            setSliceSize(config.sliceSize ?: 512 * 1024)
            setEnableMutiTask(config.enableMutitask ?: 0)
            setAliveMaxFailTime(config.aliveMaxFailTime ?: 6)
            setEnableQuic(config.enableQuic ?: 0)
            setEnableExternNet(config.enableExternNet ?: 0)
            setSliceReTryCount(config.sliceRetryCount ?: 2)
            setSliceTimeout(config.sliceTimeout ?: 40)
            setEnablePostMethod(config.enablePostMethod ?: 1)
            setEnableExternDNS(config.enableExternDNS ?: 0)
            // The socket count comes from module settings, not from the config.
            setSocketNum(ScreenRecordSettings.uploaderSocketNum())

            setTcpOpenTimeOutMilliSec(config.openTimeOut ?: 5 * 1000)
            setEnableFiletryHttps(config.fileTryHttpsEnable ?: 0)
            setMaxFailTime(config.maxFailTime ?: 30)
            setEnableHttps(config.enableHttps ?: 1)
            setFileRetryCount(config.fileRetryCount ?: 1)
        }
    }

    override fun setUploadSpeed(speed: Int) {

    }

    override fun onUploadVideoStage(stage: Int, timestamp: Long) {
        Util.debugLog("upload video progress: $stage, ts: $timestamp")
    }

    override fun onLog(logType: Int, logCode: Int, logInfo: String?) {
        if (ReplayManager.debug) {
            Util.debugLog("video uploader onLog $logType, $logCode, $logInfo")
        }
    }

    override fun getStringFromExtern(key: Int): String? {
        return null
    }

    override fun onNotify(what: Int, parameter: Long, info: TTVideoInfo?) {
        if (ReplayManager.debug) {
            Util.debugLog("video uploader onNotify what: $what")
        }

        // 0: done, 1: progress, 2: error
        when (what) {
            0 -> {
                // Queued upload events are sent before the listener learns the upload finished.
                logUpload()

                // Full progress is reported before success, so the listener's last progress value
                // is 1f.
                uploadListener?.onProgress(1f)
                uploadListener?.onSuccess(info!!.mVideoId)
            }

            2 -> {
                logUpload()

                // A missing info or error code is reported as 0.
                uploadListener?.onError(info?.mErrcode ?: 0L)
            }

            1 -> {
                // The delegate's progress is scaled by 0.01, so 42 becomes 0.42f. info must be
                // non-null here.
                uploadListener?.onProgress(info!!.mProgress * 0.01f)
            }
        }
    }

    override fun videoUploadCheckNetState(errorCode: Int, tryCount: Int): Int {
        return 1
    }

    /**
     * Takes every event from the shared UploadEventManager and sends each under the name
     * video_upload.
     */
    private fun logUpload() {
        val events = UploadEventManager.instance.popAllEvents()
        Util.debugLog("1.0 logUpload: $events")

        for (i in 0 until events.length()) {
            try {
                val json = events.getJSONObject(i)
                ReplayManager.sendLogV1("video_upload", json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun start() {
        delegate?.start()
    }

    override fun stop() {
        delegate?.stop()
    }

    override fun close() {
        delegate?.close()
    }
}
