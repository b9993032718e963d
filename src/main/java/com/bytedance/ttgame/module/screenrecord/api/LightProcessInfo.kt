/*
 * Serializable request passed to lightProcess: output settings plus video, BGM and sticker lists,
 * each starting empty so callers fill only what they need.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable
import java.util.ArrayList

class LightProcessInfo: Serializable {
    var outputInfo: SimpleOutputInfo = SimpleOutputInfo(0,0,30)
    var videoInfoList: ArrayList<SimpleVideoInfo> = arrayListOf()
    var bgmInfoList: ArrayList<SimpleBGMInfo> = arrayListOf()
    var stickerInfoList: ArrayList<ISimpleStickerInfo> = arrayListOf()
}
