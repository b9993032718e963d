package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.common.a_2;
import com.ss.android.deviceregister.base.g_2;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public class TeaConfigBuilder {
    private final TeaConfig config = new TeaConfig();

    public static TeaConfigBuilder create(Context context, boolean autoActiveUser, UrlConfig urlConfig, a_2 appContext) {
        TeaConfigBuilder builder = new TeaConfigBuilder();
        builder.config.context = context;
        builder.config.autoActiveUser = autoActiveUser;
        builder.config.urlConfig = urlConfig;
        builder.config.appContext = appContext;
        return builder;
    }

    public TeaConfigBuilder setEncryptConfig(AppLog.ILogEncryptConfig encryptConfig) {
        config.encryptConfig = encryptConfig;
        return this;
    }

    public TeaConfigBuilder setReleaseBuild(String releaseBuild) {
        config.releaseBuild = releaseBuild;
        return this;
    }

    public TeaConfigBuilder setAnonymous(boolean anonymous) {
        config.anonymous = anonymous;
        return this;
    }

    public TeaConfigBuilder setRetryCount(int retryCount) {
        config.retryCount = retryCount;
        return this;
    }

    public TeaConfigBuilder setGaidTimeOut(long gaidTimeOut) {
        config.gaidTimeOut = gaidTimeOut;
        return this;
    }

    public TeaConfigBuilder setGaidMonitor(g_2 gaidMonitor) {
        config.gaidMonitor = gaidMonitor;
        return this;
    }

    public TeaConfigBuilder setLogRequestTraceCallback(LogTrace.LogRequestTraceCallback callback) {
        config.logRequestTraceCallback = callback;
        return this;
    }

    public TeaConfig build() {
        return config;
    }
}
