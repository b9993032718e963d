package com.ss.android.common;

import android.content.Context;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public interface a_2 {
    Context getContext();
    String getStringAppName();
    String getAppName();
    String getVersion();
    String getChannel();
    String getTweakedChannel();
    int getVersionCode();
    int getUpdateVersionCode();
    int getManifestVersionCode();
    String getManifestVersion();
    int getAid();
    String getAbVersion();
    String getAbGroup();
    String getAbFeature();
    long getAbFlag();
    String getAbClient();
    String getDeviceId();
    String getFeedbackAppKey();
}
