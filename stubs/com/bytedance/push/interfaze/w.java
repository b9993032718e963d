package com.bytedance.push.interfaze;

import android.content.Context;

import org.json.JSONObject;

/* Stand-in for the maker's push SDK: the app's listener on a clicked push notification. */
public interface w {
    JSONObject onClickPush(Context context, int type, com.bytedance.push.g_2 model);
}
