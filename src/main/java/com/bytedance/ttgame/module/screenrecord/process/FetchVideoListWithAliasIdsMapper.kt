/*
 * Holds a server id, role id and alias id list fixed at construction; apply ignores its Int input
 * and returns the Single from VideoNet.fetchVideoListWidthAliasIds, so every upstream emission
 * yields a new Single built from the same arguments.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.bytedance.ttgame.module.screenrecord.net.VideoNet

import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * 根据 serverId、roleId 以及 aliasId 列表拉取视频列表
 */
internal class FetchVideoListWithAliasIdsMapper(private val serverId: Int,
                                               private val roleId: String,
                                               private val aliasIdList: List<String>) :Function<Int, SingleSource<out List<ReplayVideoInfo>>> {

    override fun apply(t: Int): SingleSource<out List<ReplayVideoInfo>> {
        return VideoNet.fetchVideoListWidthAliasIds(serverId, roleId, aliasIdList)
    }

}
