/*
 * Query parameters for a batch video fetch: role, server, codec, definition, format and
 * original-link flag.
 */
package com.bytedance.ttgame.module.videoupload.api

data class BatchGetVideosConfig(
    val roleID: String,
    val serverID: Int,
    val codecType: CodecType,
    val definition: Definition,
    val formatType: FormatType,
    val getOriginalVod: Boolean // 是否需要获取原始转码链接
)
