/*
 * One lazily built instance owns four pools, all with daemon threads named like gsdk-io-1 and
 * gsdk-io-2, so these threads never keep the process alive on their own. Callers pick a pool by
 * type through getExecutor, or use the one-thread scheduled executor directly for delayed work.
 */
package com.bytedance.ttgame.core.scheduler

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's shared threads. Executor types: 1 for I/O work (a cached pool), 2 for CPU work (a
 * pool of one thread per core), 3 for work that must run in order (one thread); any other type
 * gets the I/O pool.
 */
class SchedulerService private constructor() {

    val scheduledExecutor: ScheduledExecutorService =
        Executors.newScheduledThreadPool(1, NamedThreadFactory("gsdk-scheduled"))

    private val ioExecutor = Executors.newCachedThreadPool(NamedThreadFactory("gsdk-io"))
    /**
     * With 8 cores this gives 8 threads. coerceAtLeast keeps the size at 1 or more even if the
     * runtime reports fewer processors.
     */
    private val cpuExecutor = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors().coerceAtLeast(1), NamedThreadFactory("gsdk-cpu")
    )
    private val serialExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory("gsdk-serial"))

    /**
     * For example, getExecutor(0) or getExecutor(5) returns the I/O pool, the same one that type 1
     * gives CoreModuleIniter.
     */
    fun getExecutor(type: Int): ExecutorService = when (type) {
        2 -> cpuExecutor
        3 -> serialExecutor
        else -> ioExecutor
    }

    private class NamedThreadFactory(private val name: String) : ThreadFactory {
        private val count = AtomicInteger()
        override fun newThread(r: Runnable): Thread =
            Thread(r, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
    }

    companion object {
        /**
         * by lazy is synchronized by default, so the first getInstance call from any thread
         * creates the single instance.
         */
        private val shared by lazy { SchedulerService() }

        @JvmStatic
        fun getInstance(): SchedulerService = shared
    }
}
