/*
 * Callback contract for one editing job; FFmpegWorker reports progress and the final result on it.
 */
package com.bytedance.ttgame.module.screenrecord.process

/**
 * Listens to one editing job in the worker: its end (error 0 is success), a cancel, its progress.
 * The CODE_ values are the editor's non-zero results that callers tell apart.
 */
interface IVECompileListener {
    fun onCompileFinished(error: Int, msg: String?)

    fun onCancelVE()

    fun onProgress(progress: Float)

    /**
     * All negative, apart from the 0 that means success.
     */
    companion object {
        const val CODE_TIMEOUT_ERROR = -100
        const val CODE_VESDK_AUTH_ERROR = -101
        const val CODE_CANCEL_VE = -102
    }
}
