package com.bytedance.ttgame.module.screenrecord

/**
 * This is not GpmCollectStatus: here 1 means RESUME, not CANCEL.
 */
object GpmStatus {
    const val START = 0            //开始
    const val RESUME = 1          //继续
    const val END = 2            //结束
    const val PAUSE = 3        //挂起
    const val DELETE = 4        //删除
}
