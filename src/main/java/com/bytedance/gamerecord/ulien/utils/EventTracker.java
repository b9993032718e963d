/*
 * Creates TrackEntry records of a given kind and holds the session state they share: a random
 * session id, a step counter, and capture start and stop times that other code sets directly.
 * sessionInfo snapshots this state into a new JSON object whenever a record is reported or
 * serialised. A record therefore carries the session that is current when it is ended, not when it
 * was built. Several builders are aliases for the same kind, such as newEvent and event, or api
 * and apiCall.
 */
package com.bytedance.gamerecord.ulien.utils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds tracking records for the capture library. Each builder names the kind of record; the
 * record is then filled and ended by TrackEntry. Records carry the current capture session.
 */
public final class EventTracker {

    /**
     * Set directly by other code and copied into every snapshot as they stand; 0 until set.
     */
    public static volatile long startCaptureTime;
    public static volatile long stopCaptureTime;

    /**
     * Volatile, so a reset on one thread is seen by records sent from others.
     */
    private static volatile String sessionId = UUID.randomUUID().toString();
    private static final AtomicInteger step = new AtomicInteger();

    private EventTracker() {
    }

    /**
     * Starts a new session: records from now on carry a new id, and steps count from 1 again.
     */
    public static void resetSession() {
        sessionId = UUID.randomUUID().toString();
        // nextStep increments before it returns, so zero here makes the next step 1.
        step.set(0);
    }

    public static long timestamp() {
        return System.currentTimeMillis();
    }

    static int nextStep() {
        // Atomic, so steps finished on different threads each get a distinct number.
        return step.incrementAndGet();
    }

    static JSONObject sessionInfo() {
        JSONObject json = new JSONObject();
        // A failed put leaves that field out instead of failing the record being sent.
        try {
            json.put("session_id", sessionId);
            json.put("timestamp", timestamp());
            json.put("start_capture_time", startCaptureTime);
            json.put("stop_capture_time", stopCaptureTime);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static TrackEntry monitorEvent(String name) {
        return new TrackEntry("monitor", name);
    }

    public static TrackEntry newMetricEvent(String name) {
        return new TrackEntry("metric", name);
    }

    public static TrackEntry newEvent(String name) {
        return new TrackEntry("event", name);
    }

    /**
     * Same kind as newEvent; the kind string is what toJson writes under "kind".
     */
    public static TrackEntry event(String name) {
        return new TrackEntry("event", name);
    }

    public static TrackEntry report(String name) {
        return new TrackEntry("report", name);
    }

    public static TrackEntry api(String name) {
        return new TrackEntry("api", name);
    }

    public static TrackEntry apiCall(String name) {
        // Same kind as api.
        return new TrackEntry("api", name);
    }

    public static TrackEntry internalCall(String name) {
        return new TrackEntry("internal", name);
    }

    public static TrackEntry callback(String name) {
        return new TrackEntry("callback", name);
    }

    public static TrackEntry trace(String name) {
        return new TrackEntry("trace", name);
    }

    public static TrackEntry begin(String name) {
        return new TrackEntry("begin", name);
    }

    public static TrackEntry startStep(String name) {
        return new TrackEntry("step", name);
    }
}
