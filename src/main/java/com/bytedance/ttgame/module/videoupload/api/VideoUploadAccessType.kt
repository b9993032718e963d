package com.bytedance.ttgame.module.videoupload.api

enum class VideoUploadAccessType {
    VIDEO_UPLOAD_ACCESS_ALBUM,
    /**
     * Spelled with a zero, so callers must use this exact constant name.
     */
    VIDE0_UPLOAD_ACCESS_CAMERA
}
