/*
 * Review request for one vid; only defaultPostUrl is var, and three fields are nullable.
 */
package com.bytedance.ttgame.module.videoupload.api

data class RequestReviewConfig(
    val roleId: String,
    val serverId: Int,
    val vid: String,
    val reviewStrategy: Int,
    val extra: String?,
    var defaultPostUrl: String?,
    val vodTitle: String?
)
