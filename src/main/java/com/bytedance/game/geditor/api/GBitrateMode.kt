/*
 * Maps the library's two bitrate modes to Android MediaCodec encoder constants.
 */
package com.bytedance.game.geditor.api

import android.annotation.TargetApi
import android.media.MediaCodecInfo
import android.os.Build

enum class GBitrateMode{
    VBR,
    CBR;

    /**
     * The MediaCodecInfo.EncoderCapabilities constants exist from API 21, so call this only on
     * Lollipop or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun toSystemBitrateMode() :Int{
        return when(this){
            VBR -> MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
            CBR -> MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR
        }
    }
}
