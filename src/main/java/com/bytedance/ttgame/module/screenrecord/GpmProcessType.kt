/*
 * Integer codes for the kinds of processing job, plus config2ProcessType, which maps a configured
 * cut mode to one of these codes.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmProcessType {
    const val REMOTE = 0              //在线合成-仅合成上传（走远端切）
    const val CLIENT = 1              //合成-全客户端合成上传（走本地切）
    const val MIX_CLIENT = 2          //在线合成-混合上传-端上切（走端上切）
    const val MIX_REMOTE = 3          //在线合成-混合上传-远端切（走远端切）
    const val SIMPLE = 4
    const val RECORD = 5
    const val PICTURE = 6        //单帧拍摄
    const val COLLECTION = 7
    const val ACTIVITY = 8
    const val SIMPLE_LIGHT_PROCESS = 999              //在线合成-本地加效果合成上传
    const val SIMPLE_ADD_STICKER = 997              //贴纸合成上传
    const val SIMPLE_ADD_BGM = 998              //bgm合成上传

    /**
     * 将配置的CutMode转换为当前需要的ProcessType
     */
    fun config2ProcessType(mode: Int): Int{
        // Only modes 0–5 are mapped, so MIX_CLIENT, MIX_REMOTE, RECORD and the 997–999 codes never
        // come from here. For example, mode 3 gives PICTURE (6), and mode 7 or -1 falls through to
        // REMOTE (0).
        return when (mode){
            0 -> {
                GpmProcessType.REMOTE
            }
            1 -> {
                GpmProcessType.CLIENT
            }
            2 -> {
                GpmProcessType.SIMPLE
            }
            3 -> {
                GpmProcessType.PICTURE
            }
            4 -> {
                GpmProcessType.COLLECTION
            }
            5 -> {
                GpmProcessType.ACTIVITY
            }
            else -> {
                //默认远端合成
                GpmProcessType.REMOTE
            }
        }
    }
}
