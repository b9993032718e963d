/*
 * Wraps a BDVideoUploader behind IVideoUploader in the same way as V1VideoUploader, but
 * authenticates with the access key, secret key, session token and space name from the config.
 * init stores the listener and builds the delegate with this object as its listener. It must come
 * before start, stop, close and setUploadSpeed, which do nothing while the delegate is null.
 * Upload reports arrive in onNotify, which flushes queued upload events to logging and forwards
 * progress, success or error to the stored listener.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import androidx.annotation.Keep
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig
import com.ss.bduploader.BDVideoInfo
import com.ss.bduploader.BDVideoUploader
import com.ss.bduploader.BDVideoUploaderListener
import com.ss.bduploader.UploadEventManager
import java.io.File
import org.json.JSONException

@Keep
class V2VideoUploader: IVideoUploader, BDVideoUploaderListener {

    /**
     * Null until init runs, so every forwarding method below is a no-op before then.
     */
    private var delegate: BDVideoUploader? = null
    private var uploadListener: IVideoUploaderListener? = null

    /**
     * Nullable config fields fall back to defaults. For example, a null sliceSize gives 524288 and
     * a null openTimeOut gives 5000 ms. Unlike V1VideoUploader, this class applies uploadMaxSpeed
     * as the delegate's speed cap from the start.
     */
    override fun init(config: VideoUploadConfig, serverParams: String, uploadMaxSpeed: Int, file: File, callback: IVideoUploaderListener?) {
        uploadListener = callback
        delegate = BDVideoUploader().apply {
            setServerParameter(serverParams)
            setTopAccessKey(config.accessKeyIdV2)
            setTopSecretKey(config.secretAccessKeyV2)
            setTopSessionToken(config.sessionTokenV2)
            setSpaceName(config.spaceNameV2)
            setPathName(file.absolutePath)
            setListener(this@V2VideoUploader)
            setMaxUploadSpeedThresh(uploadMaxSpeed)
            setUploadDomain(config.hostNameV2)

            setSliceSize(config.sliceSize ?: 512 * 1024)
            setNetworkType(403, 0)
            setNetworkType(404, 1)
            setAliveMaxFailTime(config.aliveMaxFailTime ?: 6)
            // The enableQuic flag is passed through as the transport protocol value, and
            // sliceTimeout below is passed as the RWTimeout value.
            setDataTransportProtocol(config.enableQuic ?: 0)
            setSliceReTryCount(config.sliceRetryCount ?: 2)
            setRWTimeout(config.sliceTimeout ?: 40)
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
        // Lets the caller change the speed cap after init. Before init this does nothing.
        delegate?.setMaxUploadSpeedThresh(speed)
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

    override fun onNotify(what: Int, parameter: Long, info: BDVideoInfo?) {
        if (ReplayManager.debug) {
            Util.debugLog("video uploader onNotify what: $what")
        }

        // 0: done, 1: progress, 2: error
        when (what) {
            2 -> {
                // Upload events are flushed before the error is reported. A missing info or error
                // code becomes 0.
                logUpload()

                uploadListener?.onError(info?.mErrorCode ?: 0L)
            }

            1 -> {
                // The delegate's progress is scaled by 0.01, so 75 becomes 0.75f. info must be
                // non-null here.
                uploadListener?.onProgress(info!!.mProgress * 0.01f)
            }

            0 -> {
                logUpload()

                // Full progress is reported before success, so the listener ends at 1f. The video
                // id in info is passed on as the result.
                uploadListener?.onProgress(1f)
                uploadListener?.onSuccess(info!!.mVideoId)
            }
        }
    }

    override fun videoUploadCheckNetState(errorCode: Int, tryCount: Int): Int {
        return 1
    }

    /**
     * Takes the queued upload events and sends each under the name held in its own event field.
     */
    private fun logUpload() {
        val events = UploadEventManager.instance.popAllEvents()
        Util.debugLog("2.0 logUpload: $events")

        // A null event array gives zero iterations instead of a crash.
        for (i in 0 until (events?.length() ?: 0)) {
            try {
                // Null entries are skipped.
                val json = events.getJSONObject(i) ?: continue
                val event = json["event"].toString()
                ReplayManager.sendLog(false, event, json)
            } catch (e: JSONException) {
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
