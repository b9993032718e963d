/*
 * Format choices, each carrying an Int value: 0 default, 1 MP4, 9 HLS.
 */
package com.bytedance.ttgame.module.videoupload.api

enum class FormatType(val value: Int){
    /**
     * 默认类型
     */
    DEFAULT_TYPE(0),

    /**
     * 全部组成mp4
     */
    MP4(1),

    /**
     * 全部为hls 格式
     */
    HLS(9)
}
