/*
 * Version constants that select between the V1 and V2 uploaders.
 */
@file:JvmName("UploadVideosControllerKt")

package com.bytedance.ttgame.module.screenrecord.uploader

val UPLOAD_VIDEO_TYPE_V1 = 1
val UPLOAD_VIDEO_TYPE_V2 = 2
