package com.bytedance.ttgame.module.screenrecord

/**
 * Lists the video kinds: a default, a single clip as original or modified, and an album.
 */
enum class VideoType {
    DEFAULT,
    ORIGIN_SINGLE_CLIP,
    MODIFIED_SINGLE_CLIP,
    ALBUM,
}
