/*
 * Binds the requesting server and role, the target server and role, a page token and a count at
 * construction. On apply it discards its Int trigger and returns the Single built by
 * VideoNet.fetchOtherVideoList from those values. Because the fields are fixed, fetching a
 * different page takes a new mapper with its own pageToken.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData
import com.bytedance.ttgame.module.screenrecord.net.VideoNet

import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class FetchOtherVideoListMapper(private val serverId: Int,
                                        private val roleId: String,
                                        private val targetServerId: Int,
                                        private val targetRoleId: String,
                                        private val pageToken: String,
                                        private val count: Int) : Function<Int, SingleSource<out VideoInfoData>> {
    override fun apply(t: Int): SingleSource<out VideoInfoData> {
        return VideoNet.fetchOtherVideoList(serverId, roleId, targetServerId, targetRoleId, pageToken, count)
    }
}
