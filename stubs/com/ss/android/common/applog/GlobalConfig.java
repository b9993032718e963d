package com.ss.android.common.applog;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public class GlobalConfig {
    public String googleId;
    public String language;
    public String region;
}
