/*
 * Base for audio sources that keeps a source type label and the current track id, and reports
 * start and stop events to monitoring. reportStart and reportStop each build a category object
 * holding track_id and an optional message, plus a metrics object holding the type and the given
 * status. They send it under grecorder_audio_start or grecorder_audio_stop. Any exception while
 * building or sending is printed and swallowed, so reporting never disturbs the caller.
 * updateTrackId should run before reporting; otherwise track_id is null.
 */
package com.bytedance.grecorder.base.api;

import android.text.TextUtils;

import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.monitor.MonitorUtils;

import org.json.JSONObject;

public abstract class AudioSourceBase implements AudioSource {

    protected String type;
    protected String trackId;

    public AudioSourceBase(String type) {
        this.type = type;
    }

    @Override
    public void updateTrackId(String trackId) {
        this.trackId = trackId;
        Logger2.i("AudioSource update TrackId:" + this.trackId);
    }

    /**
     * The cost argument is recorded under the "status" metric, not under a cost key.
     */
    protected void reportStart(int cost, String msg) {
        try {
            JSONObject category = new JSONObject();
            JSONObject metrics = new JSONObject();
            category.put("track_id", trackId);
            // A null or empty msg leaves the message key out altogether.
            if (!TextUtils.isEmpty(msg)) category.put("message", msg);
            metrics.put("type", type);
            metrics.put("status", cost);
            MonitorUtils.monitorEvent("grecorder_audio_start", metrics, null, category);
        } catch (Exception e) {
            //ignored
            e.printStackTrace();
        }
    }

    protected void reportStop(int cost, String msg) {
        try {
            JSONObject category = new JSONObject();
            JSONObject metrics = new JSONObject();
            category.put("track_id", trackId);
            if (!TextUtils.isEmpty(msg)) category.put("message", msg);
            metrics.put("type", type);
            metrics.put("status", cost);
            MonitorUtils.monitorEvent("grecorder_audio_stop", metrics, null, category);
        } catch (Exception e) {
            //ignored
            e.printStackTrace();
        }
    }
}
