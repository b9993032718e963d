/*
 * Describes a frame-by-frame handshake: it exposes request and response semaphores and reports
 * whether it has finished, the current range and the key-frame flag. It can also block for the
 * next time point or seek to one.
 */
package com.bytedance.game.geditor.model

import java.util.concurrent.Semaphore

interface SyncPoint {
    fun getRequestSemaphore(): Semaphore
    fun getResponseSemaphore(): Semaphore

    /**
     * 是否被结束了
     */
    fun isFinished(): Boolean
    fun getStartUs(): Long
    fun getEndUs(): Long

    //当前帧是否为关键帧
    fun isKeyFrame(): Boolean

    /**
     * 等待下一个时间点
     */
    fun waitForFrame()

    /**
     * 调整前后两个时间点
     */
    fun seek(keyFrame: Boolean, startUs: Long, endUs: Long)

}
