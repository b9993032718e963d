/*
 * Shared helpers for logging, error text, GIF detection and choosing a codec by MIME type. The log
 * calls forward to the configured logger under one fixed tag and do nothing when no logger is set.
 * findEncoderName narrows MediaCodecList to codecs that match the encoder flag and type, then
 * selectBestCodec picks one by comparing supported size ranges.
 */
package com.bytedance.game.geditor.util

import android.graphics.BitmapFactory
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.text.TextUtils
import android.util.Log

import com.bytedance.game.geditor.config.GMediaEditorConfig

import java.util.Locale

object EditorUtil {
    @JvmOverloads
    fun logDebug(msg: String, e: Throwable? = null) {
        GMediaEditorConfig.logger?.logDebug("GameEditorSDK", msg, e)
    }

    @JvmOverloads
    fun logInfo(msg: String, e: Throwable? = null) {
        GMediaEditorConfig.logger?.logInfo("GameEditorSDK", msg, e)
    }


    @JvmOverloads
    fun logError(msg: String, e: Throwable? = null) {
        GMediaEditorConfig.logger?.logError("GameEditorSDK", msg, e)
    }


    /**
     * Returns "" for null. Otherwise the trace text is cut to its first 2048 characters, so a
     * 5000-character trace yields 2048.
     */
    fun getStackTraceText(e: Throwable?): String {
        if (e == null) return ""
        val errorStr = StringBuilder(Log.getStackTraceString(e))
        return if (errorStr.length < 2048) {
            errorStr.toString()
        } else {
            errorStr.substring(0, 2048)
        }
    }

    /**
     * Only the image bounds are decoded, which is enough to fill outMimeType; a type of
     * "image/gif", for example, returns true. If the MIME type is empty or decoding throws, the
     * path's ending decides, case-insensitively. So "a.GIF" returns true even when the file is
     * unreadable.
     */
    fun isGifFile(filePath: String): Boolean {
        try {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(filePath, options)
            val mimeType = options.outMimeType
            if (!TextUtils.isEmpty(mimeType)) {
                return mimeType.lowercase(Locale.US).endsWith("gif")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return filePath.endsWith("gif", true)
    }

    /**
     * With encoder false, the same search returns decoders. Returns null when no codec lists the
     * type.
     */
    fun findEncoderName(mineType: String, encoder: Boolean): String? {
        val codecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        val codecsInfo = mutableListOf<MediaCodecInfo>()
        val allSupportedCodecs = codecList.codecInfos.filter { it.isEncoder == encoder }
        allSupportedCodecs.filter { mineType in it.supportedTypes }.run {
            codecsInfo.addAll(this)
        }
        if (codecsInfo.isEmpty()) {
            return null
        }
        val selectedMediaCodecInfo = selectBestCodec(codecsInfo, mineType)
        logDebug("selected video codec: ${selectedMediaCodecInfo.name}")
        return selectedMediaCodecInfo.name
    }

    /**
     * The first codec is taken as the current pick. A later codec replaces it when its width and
     * height ranges both contain the current pick's ranges. For example, widths [64,4096] cover
     * [176,1920]. Because the containment test includes equal ranges, the last of several equal
     * codecs wins.
     */
    private fun selectBestCodec(codecs: List<MediaCodecInfo>, mineType: String): MediaCodecInfo {
        var selectedMediaCodecInfo: MediaCodecInfo? = null
        var videoCapabilities: MediaCodecInfo.VideoCapabilities? = null
        for (codec in codecs) {
            val capabilities = codec.getCapabilitiesForType(mineType)
            val videoCap = capabilities.videoCapabilities
            logDebug("codec_name: ${codec.name}")
            logCapabilities(videoCap)
            // Prefer a codec whose supported size ranges cover the current choice
            if (selectedMediaCodecInfo == null || covers(videoCapabilities!!, videoCap)) {
                selectedMediaCodecInfo = codec
                videoCapabilities = videoCap
            }
        }
        return selectedMediaCodecInfo!!
    }

    private fun covers(a: MediaCodecInfo.VideoCapabilities, b: MediaCodecInfo.VideoCapabilities): Boolean {
        return (b.supportedWidths.contains(a.supportedWidths) &&
                b.supportedHeights.contains(a.supportedHeights))
    }

    private fun logCapabilities(video: MediaCodecInfo.VideoCapabilities?) {
        video?.let {
            logDebug("height_range: ${it.supportedHeights}")
            logDebug("width_range: ${it.supportedWidths}")
            logDebug("frame_rate_range: ${it.supportedFrameRates}")
            logDebug("bitrate_range: ${it.bitrateRange}")
            logDebug("width_alignment: ${it.widthAlignment}")
            logDebug("height_alignment: ${it.heightAlignment}")
        }
    }
}
