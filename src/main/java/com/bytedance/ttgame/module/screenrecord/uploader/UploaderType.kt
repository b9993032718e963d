/*
 * Two uploader kinds, V1 and V2, both for pictures.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

enum class UploaderType {
    V1_PICTURE,

    V2_PICTURE
}
