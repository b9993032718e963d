/*
 * Holds a page of ReplayVideoInfo items with a more-results flag and page token.
 */
package com.bytedance.ttgame.module.screenrecord.api

class VideoInfoData {

    var videoInfoList: List<ReplayVideoInfo> = mutableListOf()
    var hasMore: Boolean = false
    var pageToken: String = ""

}
