/*
 * Media asset kinds. fromInt maps 0, 1 and 2 to video, audio and image, and maps any other index,
 * negatives included, to video.
 */
package com.bytedance.ttgame.module.screenrecord.api

enum class SimpleAssetType {
    GMReplayAssetTypeVideo,
    GMReplayAssetTypeAudio,
    GMReplayAssetTypeImage;


    companion object {
        fun fromInt(index: Int) = when (index) {
            0 -> GMReplayAssetTypeVideo
            1 -> GMReplayAssetTypeAudio
            2 -> GMReplayAssetTypeImage
            else -> GMReplayAssetTypeVideo
        }
    }
}
