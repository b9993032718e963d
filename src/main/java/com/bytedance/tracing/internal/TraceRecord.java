/*
 * Holds one trace entry (timestamp, message, optional string fields) and converts it to a JSON
 * object, with the fields nested as a JSON object.
 */
package com.bytedance.tracing.internal;

import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TraceRecord {
    private final long timestamp;

    private final String message;

    private final Map<String, String> fields;

    public TraceRecord(long timestamp, String message, Map<String, String> fields) {
        this.timestamp = timestamp;
        this.message = message;
        this.fields = fields;
    }


    @Nullable
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("message", message);
            // The "fields" key is written only for a non-null, non-empty map, so an empty map
            // leaves the key out entirely.
            if (fields != null && fields.size() > 0) {
                json.put("fields", new JSONObject(fields));
            }
            return json;
        } catch (JSONException e) {
            // Callers get null instead of an exception when building the JSON fails.
            return null;
        }
    }

}
