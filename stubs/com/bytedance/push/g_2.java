package com.bytedance.push;

import org.json.JSONObject;

/* Stand-in for the maker's push SDK: one push message, read from the body the server sends. */
public class g_2 {
    public final long id;
    public final String title;
    public final String text;
    public final String open_url;
    public final String extra;
    public final boolean passThrough;
    public final JSONObject msgData;

    public g_2(JSONObject body) {
        id = body.optLong("id");
        title = body.optString("title");
        text = body.optString("text");
        open_url = body.optString("open_url");
        extra = body.optString("extra");
        passThrough = body.optInt("pass_through") == 1;
        msgData = body;
    }

    @Override
    public String toString() {
        return msgData.toString();
    }
}
