/*
 * Process-wide singleton that sends per-frame and miscellaneous recorder status events through
 * MonitorUtils.monitorEvent, tagging frame events with the track id that start sets. One map of
 * last send times, keyed by status only, lets reportOnce send a status at most once and
 * reportInterval send it at most once per INTERVAL milliseconds, until start or clear empties the
 * map. Two separate concurrent maps hold FrameRecord objects for video and audio frames, keyed by
 * a caller-chosen string id that callers create, look up and remove.
 */
package com.bytedance.grecorder.base.monitor;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.bytedance.grecorder.base.monitor.model.FrameRecord;

public class FrameReporter {
    /**
     * Minimum gap in milliseconds between two reportInterval sends for the same status.
     */
    public static final long INTERVAL = 1000;
    private static FrameReporter sInstance;
    private String trackId;
    private Map<String, FrameRecord> videoFrames = new ConcurrentHashMap<>();
    private Map<String, FrameRecord> audioFrames = new ConcurrentHashMap<>();
    /**
     * reportOnce and reportInterval share this map. A status sent through reportInterval blocks
     * every later reportOnce for it, and a reportOnce send throttles reportInterval for the next
     * INTERVAL.
     */
    private Map<Integer, Long> reportTimes = new ConcurrentHashMap<>();

    public static FrameReporter inst() {
        if (sInstance == null) {
            synchronized (FrameReporter.class) {
                if (sInstance == null) {
                    sInstance = new FrameReporter();
                }
            }
        }
        return sInstance;
    }

    public void start(String trackId) {
        // Clearing first keeps frame records and throttle times from a previous recording out of
        // the new track.
        clear();
        this.trackId = trackId;
    }

    public void reportOnce(long id, int type, int status, String msg) {
        //如果已上报过直接丢弃
        if (reportTimes.containsKey(status)) {
            return;
        }
        reportTimes.put(status, System.currentTimeMillis());
        report(id, type, status, msg);
    }

    public void reportInterval(long id, int type, int status, String msg) {
        // A status never reported reads as time 0, so the first call always sends. For example,
        // after a send at 5000 ms, a call at 5600 ms is dropped (600 < 1000) and a call at 6000 ms
        // goes out.
        Long reportTime = reportTimes.containsKey(status) ? reportTimes.get(status) : null;
        reportTime = (reportTime == null) ? 0 : reportTime;
        if (System.currentTimeMillis() - reportTime < INTERVAL) {
            return;
        }
        // The time is recorded before sending, so a send whose JSON building fails inside report
        // still counts for throttling.
        reportTimes.put(status, System.currentTimeMillis());
        report(id, type, status, msg);
    }

    /**
     * Sends unconditionally, with id going out as "timestamp". Any exception while building or
     * sending is printed and swallowed, so callers never see it.
     */
    public void report(long id, int type, int status, String msg) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", trackId);
            if (!TextUtils.isEmpty(msg)) {
                extra.put("error_msg", msg);
            }
            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);
            category.put("timestamp", id);
            MonitorUtils.monitorEvent("grecorder_frame_info", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same shape as report but without track id or timestamp, under its own event name,
     * and without any throttling.
     */
    public void reportOtherinfo(int type, int status, String msg) {
        try {
            JSONObject extra = new JSONObject();
            if (!TextUtils.isEmpty(msg)) {
                extra.put("error_msg", msg);
            }
            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);
            MonitorUtils.monitorEvent("grecorder_other_info", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any record already stored under the same id. ConcurrentHashMap rejects a null id
     * with a NullPointerException.
     */
    public FrameRecord createVideoFrame(String id) {
        FrameRecord frame = new FrameRecord();
        videoFrames.put(id, frame);
        return frame;
    }

    public FrameRecord getVideoFrame(String id) {
        return videoFrames.get(id);
    }

    public FrameRecord removeVideoFrame(String id) {
        // Returns null when no record has that id, which also covers a second remove of the same
        // id.
        return videoFrames.remove(id);
    }

    public FrameRecord createAudioFrame(String id) {
        FrameRecord frame = new FrameRecord();
        audioFrames.put(id, frame);
        return frame;
    }

    public FrameRecord getAudioFrame(String id) {
        return audioFrames.get(id);
    }

    public FrameRecord removeAudioFrame(String id) {
        return audioFrames.remove(id);
    }

    public void clear() {
        videoFrames.clear();
        audioFrames.clear();
        reportTimes.clear();
    }

}
