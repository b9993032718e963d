/*
 * Describes a share template: its name, the shared video's width and height, and the render extra
 * string that must be passed in as given.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TemplateInfo(
    /**
     * 模板名
     */
    @SerializedName("template")
    val template: String,

    /**
     * 分享视频的宽
     */
    @SerializedName("width")
    val width: Int,

    /**
     * 分享视频的高
     */
    @SerializedName("height")
    val height: Int,

    /**
     * 此分享模板的渲染信息，需要按此传入
     */
    @SerializedName("extra")
    val templateExtra: String
)
