/*
 * Describes one video cut: start and end time, output file, optional priority and name.
 */
package com.bytedance.ttgame.module.screenrecord

import java.io.Serializable

data class CutInfo(

    //视频剪切开始时间
    var st: Float,

    //视频剪切结束时间
    var ed: Float,

    //视频剪切输出文件
    val outPath: String,

    val priority: Int = -1,

    val uniqueName: String = ""
) : Serializable
