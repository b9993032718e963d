/*
 * Size-bounded free list guarded by the object's monitor, so the capture and writer threads can
 * share one pool.
 */
package com.bytedance.ttgame.module.screenrecord.recoder.audio

/**
 * Reuses the byte arrays that carry audio buffers from the capture thread to the writer thread.
 * Returned arrays are kept until they hold more than sizeLimit bytes together.
 */
class ByteArrayPool(private val sizeLimit: Int) {
    private val buffers = ArrayList<ByteArray>()
    private var currentSize = 0

    /** An array of at least len bytes: a returned one when one is large enough, else a new one. */
    @Synchronized
    fun getBuf(len: Int): ByteArray {
        // First fit: the array returned may be much larger than len, so callers must use only len
        // bytes of it.
        val index = buffers.indexOfFirst { it.size >= len }
        if (index < 0) {
            return ByteArray(len)
        }
        val buf = buffers.removeAt(index)
        currentSize -= buf.size
        return buf
    }

    @Synchronized
    fun returnBuf(buf: ByteArray?) {
        if (buf == null || buf.size > sizeLimit) {
            return
        }
        buffers.add(buf)
        currentSize += buf.size
        // Evicts the oldest arrays first. With a limit of 10,000, a third returned 4,096-byte
        // array brings the total to 12,288 and drops the first.
        while (currentSize > sizeLimit) {
            currentSize -= buffers.removeAt(0).size
        }
    }
}
