/*
 * Defines sub-error codes 1 to 6 for failures in creating a decoder, an encoder or an EGL
 * environment, and for FFmpeg mixing or track merging, each with a Chinese description.
 */
package com.bytedance.game.geditor.model

object ProcessorSubError {
    const val OTHER = 1
    const val CREATE_DECODER_FAILED = 2
    const val CREATE_ENCODER_FAILED = 3
    const val CREATE_EGL_FAILED = 4
    const val MIX_FAILED = 5
    const val MERGE_FAILED = 6
    /**
     * Any code outside 1..6 maps to an empty string, including the default subCode 0 of
     * ProcessorException.
     */
    fun toMsg(code: Int): String {
        return when (code) {
            OTHER -> "其他错误"
            CREATE_DECODER_FAILED -> "创建解码器失败"
            CREATE_ENCODER_FAILED -> "创建编码器失败"
            CREATE_EGL_FAILED -> "创建EGL环境失败"
            MIX_FAILED -> "FFmpeg混音失败"
            MERGE_FAILED -> "FFmpeg音视频合轨失败"
            else -> ""
        }
    }
}
