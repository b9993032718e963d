/*
 * Serializable bundle of role, server, battle, game-supplied JSON and extra strings that
 * generateHighlightTask receives to create a cloud highlight task.
 */
package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

import java.io.Serializable

class GMReplayHighLightCloudConfig(
    var roleId: String,
    var serverId: Int,
    var battleId: String,
    var cpJson: String,
    var gameVersion: String,
    var extraInfo: String,
    var recordExtra: String
) : Serializable {
    /**
     * The printed label infoJson stands for the cpJson property.
     */
    override fun toString(): String {
        return "GMReplayHighLightCloudConfig(roleId='$roleId', serverId=$serverId, battleId='$battleId', infoJson='$cpJson', gameVersion='$gameVersion', extraInfo='$extraInfo', recordExtra='$recordExtra')"
    }
}
