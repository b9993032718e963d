/*
 * Counts and lists this process's threads from /proc/self/task, which holds one entry per thread
 * id.
 */
package com.bytedance.frameworks.gpm.util;

import java.io.File;

/**
 * This process's threads, from /proc/self/task.
 */
public class ThreadUtil {
    public static int getThreadCount() {
        String[] tids = new File("/proc/self/task").list();
        // When the directory can't be listed, falls back to Thread.activeCount, which sees only
        // Java threads of the current group.
        return tids == null ? Thread.activeCount() : tids.length;
    }

    /** The thread ids, comma separated; "" when /proc/self/task can't be read. */
    public static String getTIDs() {
        String[] tids = new File("/proc/self/task").list();
        return tids == null ? "" : String.join(",", tids);
    }
}
