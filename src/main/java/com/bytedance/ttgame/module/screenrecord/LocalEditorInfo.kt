/*
 * An editor description mapped by Gson, where SerializedName binds each JSON key to its field and
 * Keep stops minification from removing the class.
 */
package com.bytedance.ttgame.module.screenrecord

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Width and height have no defaults, so Kotlin callers must always pass them.
 */
@Keep
data class LocalEditorInfo(
    @SerializedName("sdk_version")
    val sdkVersion: Long = 0,
    @SerializedName("video")
    val videoList: List<EditorVideo> = emptyList(),
    @SerializedName("bgm")
    val bgmList: List<EditorBGM> = emptyList(),
    @SerializedName("image")
    val imageList: List<EditorImage> = emptyList(),
    @SerializedName("text")
    val textList: List<EditorText> = emptyList(),
    @SerializedName("width")
    var width: Int,
    @SerializedName("height")
    var height: Int)
