/*
 * Identifies a delete request by vid, role ID and server ID.
 */
package com.bytedance.ttgame.module.videoupload.api

data class DeleteVideoConfig(
    val vid: String,
    val roleID: String,
    val serverID: Int
)
