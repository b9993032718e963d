/*
 * Holds one cloud video delivered to CloudVideoResultCallback; its aliasId is the kind of key
 * deleteCloudRecordWithAliasIds takes.
 */
package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

data class CloudRecordResult(
    val aid: String,
    val vid: String,
    val playUrl: String,
    val coverUrl: String,
    val createTime: String,
    val battleId: String,
    val size: Int,
    val duration: Int,
    val md5: String,
    val video_name: String,
    val aliasId: String,
    val extra: String,
)
