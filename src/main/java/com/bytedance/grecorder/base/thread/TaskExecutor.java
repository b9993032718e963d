/*
 * Queues tasks on one static two-thread pool shared by all callers; submit drops the pool's
 * returned Future.
 */
package com.bytedance.grecorder.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static ExecutorService executor = Executors.newFixedThreadPool(2);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void submit(Runnable runnable) {
        executor.submit(runnable);
    }
}
