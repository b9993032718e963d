/*
 * Derives three encoder profiles from the screen's real size and keeps them in shared companion
 * state. init looks for an AVC encoder with surface input. It then builds HIGH, BASE and LOW, each
 * scaled to its own long side, or clears all three when no such encoder exists. Callers read
 * videoCodec and the profiles after init.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.DisplayMetrics
import android.view.Display

import com.bytedance.ttgame.module.screenrecord.Util

/**
 * The encoder profile of one recording quality: the video size and the MediaFormat handed to the
 * encoder. init picks the device's AVC encoder that takes a surface and builds the three profiles
 * from the screen's size; on a device without one they stay null and recording is unsupported.
 */
class Quality private constructor(val width: Int, val height: Int, val videoFormat: MediaFormat) {

    companion object {
        /**
         * Long side in pixels that each profile scales the screen down to. A smaller screen keeps
         * its size, apart from rounding to 16.
         */
        private const val HIGH_LONG_SIDE = 1280
        private const val BASE_LONG_SIDE = 960
        private const val LOW_LONG_SIDE = 640
        private const val DEFAULT_FRAME_RATE = 30

        /**
         * Null before init, and still null after init on a device without a surface-input AVC
         * encoder.
         */
        var HIGH: Quality? = null
        var BASE: Quality? = null
        var LOW: Quality? = null

        /** Name of the encoder the profiles are meant for. */
        var videoCodec: String? = null

        /**
         * Set at the end of every init, including the unsupported case, so it tells only that init
         * ran, not that profiles exist.
         */
        var inited = false

        /**
         * A bitrate above 0 is used as given; otherwise a profile's bitrate is its pixel count times
         * its factor.
         */
        fun init(
            app: Context, debug: Boolean,
            highBitRateFactor: Int, baseBitRateFactor: Int, lowBitRateFactor: Int,
            highBitrate: Int, baseBitrate: Int, lowBitrate: Int
        ) {
            videoCodec = findSurfaceEncoder()
            if (videoCodec == null) {
                HIGH = null
                BASE = null
                LOW = null
                Util.debugLog("Quality.init: no AVC encoder with surface input")
            } else {
                // getRealMetrics gives the full panel size including system bars, so profiles
                // follow the whole screen rather than the app window.
                val metrics = DisplayMetrics()
                (app.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
                    .getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics)
                HIGH = create(metrics, HIGH_LONG_SIDE, highBitRateFactor, highBitrate)
                BASE = create(metrics, BASE_LONG_SIDE, baseBitRateFactor, baseBitrate)
                LOW = create(metrics, LOW_LONG_SIDE, lowBitRateFactor, lowBitrate)
                if (debug) {
                    Util.debugLog("Quality.init: $videoCodec, high ${HIGH?.videoFormat}, base ${BASE?.videoFormat}, low ${LOW?.videoFormat}")
                }
            }
            inited = true
        }

        private fun findSurfaceEncoder(): String? {
            // Takes the first match in the system's regular codec list, so the choice follows that
            // list's order. The MIME comparison ignores case.
            return MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
                info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, true) } &&
                    info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).colorFormats
                        .contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            }?.name
        }

        /** The screen scaled down to longSide (never up), both sides a multiple of 16. */
        private fun create(metrics: DisplayMetrics, longSide: Int, factor: Int, bitrate: Int): Quality {
            // The longer screen side sets one scale for both sides, which keeps the aspect ratio.
            // The cap at 1 prevents upscaling.
            val scale = minOf(1f, longSide.toFloat() / maxOf(metrics.widthPixels, metrics.heightPixels))
            // Example: 1920x1080 at long side 960 scales by 0.5 to 960x540, and 540 rounds down to
            // 528. The floor of 16 keeps a side from ever becoming 0.
            val width = maxOf(16, (metrics.widthPixels * scale).toInt() / 16 * 16)
            val height = maxOf(16, (metrics.heightPixels * scale).toInt() / 16 * 16)
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
            // Frames arrive on the encoder's input surface rather than in buffers, hence the
            // surface color format.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            // Example: with no fixed bitrate, 960x528 with factor 4 gives 2,027,520 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, if (bitrate > 0) bitrate else width * height * factor)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE)
            // One key frame per second of video.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            return Quality(width, height, format)
        }
    }
}
