package com.ss.android.common.applog;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public class UrlConfig {
    public final String[] sendUris;
    public final String[] realtimeUris;
    public final String[] registerUris;
    public final String[] alertCheckUris;
    public final String settingsUri;
    public final String[] successSendUris;
    public final String logSettingsUri;
    public final String profileHost;

    public UrlConfig(String[] sendUris, String[] realtimeUris, String[] registerUris, String[] alertCheckUris,
                     String settingsUri, String[] successSendUris, String logSettingsUri, String profileHost) {
        this.sendUris = sendUris;
        this.realtimeUris = realtimeUris;
        this.registerUris = registerUris;
        this.alertCheckUris = alertCheckUris;
        this.settingsUri = settingsUri;
        this.successSendUris = successSendUris;
        this.logSettingsUri = logSettingsUri;
        this.profileHost = profileHost;
    }
}
