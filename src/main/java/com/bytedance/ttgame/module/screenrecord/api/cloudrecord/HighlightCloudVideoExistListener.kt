package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

/**
 * Both strings are nullable, so check them even when isMatch is true.
 */
interface HighlightCloudVideoExistListener {
    /**
     * isMatch -> 是否匹配到视频
     * videoName ->当前匹配视频的视频名称
     * recordExtra ->之前传入的recordExtra值
     * */
    fun onResult(isMatch: Boolean, videoName: String?, recordExtra: String?)
}
