/*
 * Passes a time range from one thread to another, one frame at a time, through two semaphores that
 * both start at zero. The waiting side calls waitForFrame, which signals a request and then
 * blocks. seek waits for that request, stores the range and the key-frame flag, and then releases
 * the waiter. cancel sets the finished flag and releases each semaphore once, so a thread blocked
 * on either side wakes up.
 */
package com.bytedance.game.geditor.model

import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

class SyncChannel : SyncPoint {
    /**
     * These fields are written in seek and read after waitForFrame returns. The semaphore handoff
     * orders the write before the read.
     */
    private var startUs: Long = 0L
    private var endUs: Long = 0L

    private var keyFrame = false
    override fun getRequestSemaphore(): Semaphore {
        return requestSemaphore
    }

    override fun getResponseSemaphore(): Semaphore {
        return responseSemaphore
    }

    private val requestSemaphore = Semaphore(0)
    private val responseSemaphore = Semaphore(0)
    private var finished: AtomicBoolean = AtomicBoolean(false)

    fun cancel() {
        finished.set(true)
        requestSemaphore.release()
        responseSemaphore.release()
    }

    override fun isFinished(): Boolean {
        return finished.get()
    }

    override fun getStartUs(): Long {
        return startUs
    }

    override fun getEndUs(): Long {
        return endUs
    }

    override fun isKeyFrame(): Boolean {
        return keyFrame
    }

    override fun waitForFrame() {
        requestSemaphore.release()

        responseSemaphore.acquire()
    }


    /**
     * Blocks for the next request, stores the new range, then releases the waiting side, so it
     * wakes to the range of this frame.
     */
    override fun seek(keyFrame: Boolean, startUs: Long, endUs: Long) {
        requestSemaphore.acquire()

        this.startUs = startUs
        this.endUs = endUs
        this.keyFrame = keyFrame

        responseSemaphore.release()
    }
}
