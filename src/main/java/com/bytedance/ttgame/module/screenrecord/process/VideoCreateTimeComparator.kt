/*
 * Orders VideoItems newest first by comparing o1's createTime against o's; for example, create
 * times 5 and 9 sort as 9, then 5.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.HighlightManager

/**
 * 根据视频创建时间倒叙比较列表中的 item
 */
internal class VideoCreateTimeComparator : Comparator<HighlightManager.VideoItem> {
    override fun compare(o: HighlightManager.VideoItem, o1: HighlightManager.VideoItem): Int {
        return compareValues(o1.info.createTime, o.info.createTime)
    }
}
