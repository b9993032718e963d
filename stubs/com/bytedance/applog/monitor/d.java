package com.bytedance.applog.monitor;

import org.json.JSONObject;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public class d {
    public final String event;
    public final JSONObject jsonObject;

    public d(String event, JSONObject jsonObject) {
        this.event = event;
        this.jsonObject = jsonObject;
    }
}
