// Stand-in for the maker's JS bridge SDK: a bridge call's result (code 1 success, 0 error).
package com.bytedance.sdk.bridge.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class b {
    private final int code;
    private final String message;
    private final JSONObject data;

    private b(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static b createSuccessResult(JSONObject data, String message) {
        return new b(1, message == null ? "success" : message, data);
    }

    public static b createErrorResult(String message, JSONObject data) {
        return new b(0, message, data);
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("code", code).put("msg", message).put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
