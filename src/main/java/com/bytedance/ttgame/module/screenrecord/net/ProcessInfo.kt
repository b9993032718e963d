package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.bytedance.ttgame.module.screenrecord.Bgm
import com.bytedance.ttgame.module.screenrecord.Sticker
import com.bytedance.ttgame.module.screenrecord.Transition
import com.google.gson.annotations.SerializedName

/**
 * 处理信息数据类
 *
 * 只包含处理内容（贴纸、音乐、转场）的信息
 */
@Keep
internal data class ProcessInfo(
    /**
     * 贴纸列表
     */
    @SerializedName("stickers")
    val stickerList: List<Sticker>?,

    /**
     * 音乐列表
     */
    @SerializedName("bgm")
    val bgmList: List<Bgm>?,

    /**
     * 转场列表
     */
    @SerializedName("transition")
    val transitionList: List<Transition>?
)
