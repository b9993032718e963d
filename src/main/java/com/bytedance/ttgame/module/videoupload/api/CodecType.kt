/*
 * Lists the two codecs a request may ask for: H264 or H265.
 */
package com.bytedance.ttgame.module.videoupload.api

enum class CodecType {
    /**
     * H264
     */
    H264,
    /**
     * H265
     */
    H265
}
