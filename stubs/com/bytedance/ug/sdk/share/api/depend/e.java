package com.bytedance.ug.sdk.share.api.depend;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.entity.k;

import org.json.JSONObject;

import java.util.List;

/* Stand-in for the maker's share SDK: the app's monitor and log, which the SDK reports to. */
public interface e {
    void onSDKMonitorEvent(String aid, k monitorEntity);

    void onSDKMonitorInit(Context context, String aid, JSONObject commonParams, List<String> configUrls, List<String> reportUrls);

    void onAppLogEvent(String eventName, JSONObject params);

    void onALogEvent(int level, String tag, String msg);
}
