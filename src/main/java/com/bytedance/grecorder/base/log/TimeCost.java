/*
 * Times named sessions in wall-clock milliseconds using three shared maps keyed by session name.
 * begin records a start time, and end and endOfOnce remove it and return the elapsed time.
 * endOfOnce also adds that time and one count to running totals. addOnce feeds externally measured
 * times into the same totals, and averageOfAll reads and clears them. Debug messages are built
 * only when Logger2.enable() is true.
 */
package com.bytedance.grecorder.base.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures time costs per session; logs only when online logging is enabled
 */
public class TimeCost {

    private static final String TAG = "TimeCostLogTool";

    /**
     * Start time per session; the first end or endOfOnce removes the entry, so a second end
     * without a new begin returns 0.
     */
    private static Map<String, Long> beginTimes = new ConcurrentHashMap<>();
    private static Map<String, Long> totalCosts = new ConcurrentHashMap<>();
    private static Map<String, Long> totalCounts = new ConcurrentHashMap<>();

    /**
     * Calling begin twice before ending overwrites the earlier start.
     */
    public static void begin(String session) {
        long now = System.currentTimeMillis();
        beginTimes.put(session, now);
    }

    public static long end(String session) {
        if (!beginTimes.containsKey(session)) {
            if (Logger2.enable()) {
                Logger2.d(TAG, "error, not find " + session);
            }
            return 0L;
        }

        long interval = elapsedSince(session);
        if (Logger2.enable()) {
            Logger2.d(TAG, "#Session [" + session + "] : " + interval + " ms");
        }

        return interval;
    }

    /**
     * Example: three rounds of 10, 20 and 30 ms leave a total of 60 and a count of 3, so
     * averageOfAll returns 20.
     */
    public static long endOfOnce(String session) {
        if (!beginTimes.containsKey(session)) {
            if (Logger2.enable()) {
                Logger2.d(TAG, "error, not find " + session);
            }
            return 0L;
        }

        long interval = elapsedSince(session);

        // Calculate the total time of this session
        Long totalCost = totalCosts.get(session);
        totalCosts.put(session, totalCost == null ? interval : totalCost + interval);

        // Record the total accumulation of the current session
        Long totalCount = totalCounts.get(session);
        totalCounts.put(session, totalCount == null ? 1 : totalCount + 1);

        if (Logger2.enable()) {
            Logger2.d(TAG, "#End of once. Session [" + session + "]: " + interval + " ms");
        }
        return interval;
    }

    /**
     * Removing both totals resets the session, so the next round of endOfOnce or addOnce calls
     * starts from zero.
     */
    public static long averageOfAll(String session) {
        Long totalCost = totalCosts.remove(session);
        Long totalCount = totalCounts.remove(session);
        if (totalCost != null && totalCount != null) {
            // Integer division truncates, so totals of 25 ms over 2 counts give 12.
            long interval = totalCost / totalCount;
            if (Logger2.enable()) {
                Logger2.d(TAG, "Session [" + session + "] : Average cost " + interval + " ms for " + totalCount + " count.");
            }
            return interval;
        } else {
            if (Logger2.enable()) {
                Logger2.d(TAG, "error, not find " + session);
            }
            return 0L;
        }
    }

    /**
     * Updates the same totals as endOfOnce without reading or clearing beginTimes.
     */
    public static void addOnce(String session, long costMs) {
        // Calculate the total time of this session
        Long totalCost = totalCosts.get(session);
        totalCosts.put(session, totalCost == null ? costMs : costMs + totalCost);

        // Record the total accumulation of the current session
        Long totalCount = totalCounts.get(session);
        totalCounts.put(session, totalCount == null ? 1 : totalCount + 1);

    }

    /**
     * Reads without clearing; unknown sessions give 0.
     */
    public static long getTotalCost(String session) {
        Long totalCost = totalCosts.get(session);
        if (totalCost != null) {
            return totalCost;
        } else {
            return 0;
        }
    }

    public static long getTotalCount(String session) {
        Long totalCount = totalCounts.get(session);
        if (totalCount != null) {
            return totalCount;
        } else {
            return 0;
        }
    }

    /**
     * Clears the totals only; a pending begin time stays in beginTimes.
     */
    public static void remove(String session) {
        totalCounts.remove(session);
        totalCosts.remove(session);
    }

    private static long elapsedSince(String session) {
        Long begin = beginTimes.remove(session);
        long interval = 0L;
        if (begin != null) {
            interval = System.currentTimeMillis() - begin;
        }
        return interval;
    }
}
