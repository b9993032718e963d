/*
 * Describes a video file by alias id, speed limit and optional location.
 */
package com.bytedance.ttgame.module.screenrecord.api

data class VideoFileInfo(val aliasId:String ,
                         val maxSpeed:Int,
                         var parentPath:String? = "",
                         var fileName:String? = "")
