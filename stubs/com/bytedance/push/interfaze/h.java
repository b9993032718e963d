package com.bytedance.push.interfaze;

import android.content.Context;

import org.json.JSONObject;

/* Stand-in for the maker's push SDK: where the SDK sends its events (the app's event log). */
public interface h {
    void onEventV3(String eventName, JSONObject data);

    void onEvent(Context context, String tag, String label, String group, long value, long duration, JSONObject properties);
}
