/*
 * A reporting hook for processing events, which IProcessTask extends.
 */
package com.bytedance.ttgame.module.screenrecord

interface IProcessMonitor {
    /**
     * Callers must give event and status; the nullable metrics default to null, and resultCode and
     * duration default to zero.
     */
    fun debugProcessMonitor(
        event: String,
        status: Int,
        resultCode: Number = 0,
        processType: Int? = null,

        totalSize: Long? = null,
        version: Int? = null,
        sliceNum: Int? = null,
        limitSpeed: Long? = null,
        duration: Long = 0L,
        extra: String = "",
        socketNum: Int? = null,
        optimize: Int? = null,
        concurrentFactor: Int? = null
    )
}
