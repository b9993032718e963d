/*
 * A mutable video file record in which every field has a default, so it can be built with no
 * arguments.
 */
package com.bytedance.ttgame.module.screenrecord

data class InnerVideoFileInfo(
    var aliasId: String = "",
    var maxSpeed: Int = -1,
    var coverUrl: String = "",
    var url: String = "",
    var retryCount: Int = 3, // 默认均为3次
    var parentPath: String? = "",
    var fileName: String? = "",
)
