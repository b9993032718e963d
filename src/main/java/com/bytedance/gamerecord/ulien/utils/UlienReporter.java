/*
 * A process-wide entry point that logs each event at debug level and then posts it to the EventBus
 * singleton. Delivery happens later on the bus's event thread, and a null event is logged but
 * dropped by post.
 */
package com.bytedance.gamerecord.ulien.utils;

/**
 * Reports a capture event or error from any thread: it is posted on the EventBus, where the
 * capture session and its listener receive it.
 */
public final class UlienReporter {

    private static final String TAG = "UlienReporter";
    private static final UlienReporter INSTANCE = new UlienReporter();

    private UlienReporter() {
    }

    public static UlienReporter instance() {
        return INSTANCE;
    }

    public void report(Object event) {
        UlienLogger.debug(TAG, "report " + event);
        EventBus.getInstance().post(event);
    }
}
