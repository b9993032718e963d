package com.ss.android.common.applog;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class EventVerify {
    private static final EventVerify INSTANCE = new EventVerify();
    private volatile String url;
    private volatile boolean enable;

    public static EventVerify inst() {
        return INSTANCE;
    }

    public void setEventVerifyUrl(String url) {
        this.url = url;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable && url != null && !url.isEmpty();
    }
}
