/*
 * Carries the two timing values read from a muxed MP4's first video track.
 */
package com.bytedance.ttgame.module.screenrecord

data class MuxedVideoInfo(
        // 读第一条视频流的起始时间戳（us）
        val firstTimeStampUs: Long,
        // 根据第一条video track计算出来的Mp4视频总时长（mill）
        val durationTimeMill: Long
)
