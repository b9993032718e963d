/*
 * Runs highlight runnables one at a time: whoever sets the flag runs a runnable on its own thread,
 * and others queue. Only executeNextHighlightTask clears the flag, so each runnable must call it
 * when done.
 */
package com.bytedance.ttgame.module.screenrecord

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

object TaskQueueManager {
    val mProcessTaskMap = ConcurrentHashMap<String, IProcessTask>()
    private val mProcessRunnableQueue = ConcurrentLinkedQueue<Runnable>()
    var mHasRunningTask = AtomicBoolean(false)

    fun obtainBaseProcessTask(roundId: String?): IProcessTask? {
        if (roundId == null) return null
        return mProcessTaskMap[roundId]
    }

    fun putHighlightTaskInQueue(r: Runnable) {
        val roundVideoQueue = mProcessRunnableQueue
        if (mHasRunningTask.compareAndSet(false, true)) {
            r.run()
        } else {
            roundVideoQueue.add(r)
            // Rechecks after enqueueing, in case the running task finished before the add and no
            // one would poll this runnable.
            if (mHasRunningTask.compareAndSet(false, true)) {
                executeNextHighlightTask()
            }
        }
    }

    fun executeNextHighlightTask() {
        val highlightTask = mProcessRunnableQueue.poll()
        if (highlightTask == null) {
            mHasRunningTask.set(false)
            // Rechecks after clearing, in case a runnable was added between the empty poll and the
            // clear and would otherwise wait.
            if (hasNextHighlightTask() && mHasRunningTask.compareAndSet(false, true)) {
                executeNextHighlightTask()
            }
        } else {
            highlightTask.run()
        }
    }

    fun hasNextHighlightTask() =mProcessRunnableQueue.peek()!=null
}
