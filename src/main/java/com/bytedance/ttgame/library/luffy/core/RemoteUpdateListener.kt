/*
 * Notifies of a remote settings update through one callback type; the wrapper and the Runnable
 * task both forward onUpdate to an optional listener and do nothing when it is null.
 */
package com.bytedance.ttgame.library.luffy.core

fun interface RemoteUpdateListener {
    fun onUpdate()
}

internal class RemoteUpdateListenerWrapper(
    private val listener: RemoteUpdateListener?,
    val onlyRepoPath: Boolean
) : RemoteUpdateListener {
    override fun onUpdate() {
        listener?.onUpdate()
    }
}

/**
 * The delayed notice of a sub process, sent once the main process has had time to fetch.
 */
internal class RemoteUpdateTask(private val listener: RemoteUpdateListener?) : Runnable {
    override fun run() {
        listener?.onUpdate()
    }
}
