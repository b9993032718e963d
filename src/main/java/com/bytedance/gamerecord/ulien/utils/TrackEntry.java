/*
 * Collects a record's params and metrics in two JSON objects and ends the record in one of three
 * ways. log writes its text form; report sends it as a monitor event together with a session
 * snapshot; send sends toJson as a common log. Both report and send also log the record.
 * finishStep gives the record the session's next step number before sending it.
 */
package com.bytedance.gamerecord.ulien.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracking record built by EventTracker: params and metrics are put in, then one of the
 * ending calls logs it or sends it to the monitor.
 */
public class TrackEntry {

    private static final String TAG = "UlienTracker";

    private final String kind;
    private final String name;
    private final JSONObject params = new JSONObject();
    private final JSONObject metrics = new JSONObject();

    TrackEntry(String kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TrackEntry put(String key, Object value) {
        try {
            // wrap turns a null value into JSONObject.NULL, so the key is kept even for a null
            // value.
            params.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            // Failures such as a NaN number are logged, and the entry stays usable.
            UlienLogger.warn(TAG, "put " + key + ": " + e.getMessage());
        }
        return this;
    }

    public TrackEntry putText(String key, String text) {
        return put(key, text);
    }

    public TrackEntry putParam(String key, Object value) {
        return put(key, value);
    }

    public TrackEntry putMetric(String key, double value) {
        try {
            // A NaN or infinite value throws here and is only logged, so the key stays unset.
            metrics.put(key, value);
        } catch (JSONException e) {
            UlienLogger.warn(TAG, "putMetric " + key + ": " + e.getMessage());
        }
        return this;
    }

    /**
     * Writes the record to the log only.
     */
    public void log() {
        UlienLogger.debug(TAG, toString());
    }

    /**
     * Sends the record as a monitor event: params as category, metrics, and the session as extra.
     */
    public void report() {
        log();
        IMonitor monitor = MonitorManager.getInstance().getMonitor();
        if (monitor != null) {
            monitor.monitorEvent(name, params, metrics, EventTracker.sessionInfo());
        }
    }

    /**
     * Sends the record as a common log under its name.
     */
    public void send() {
        log();
        IMonitor monitor = MonitorManager.getInstance().getMonitor();
        if (monitor != null) {
            monitor.monitorCommonLog(name, toJson());
        }
    }

    public void sendMetric() {
        // The same path as report.
        report();
    }

    /**
     * Ends a step begun with EventTracker.startStep; the step carries its number in the session.
     */
    public void finishStep() {
        // Steps are numbered in the order records are finished, not in the order startStep built
        // them.
        put("step", EventTracker.nextStep());
        send();
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("kind", kind);
            json.put("name", name);
            json.put("params", params);
            json.put("metrics", metrics);
            // A fresh snapshot, so its timestamp is the send time.
            json.put("session", EventTracker.sessionInfo());
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public String toString() {
        // Metrics appear only when at least one was put; for example, kind "step", name "load" and
        // params {"a":1} print as step load {"a":1}.
        return kind + " " + name + " " + params + (metrics.length() > 0 ? " " + metrics : "");
    }
}
