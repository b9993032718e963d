package com.ss.android.common.applog;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.common.a_2;
import com.ss.android.deviceregister.base.g_2;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public class TeaConfig {
    Context context;
    boolean autoActiveUser;
    UrlConfig urlConfig;
    a_2 appContext;
    AppLog.ILogEncryptConfig encryptConfig;
    String releaseBuild;
    boolean anonymous;
    int retryCount;
    long gaidTimeOut;
    g_2 gaidMonitor;
    LogTrace.LogRequestTraceCallback logRequestTraceCallback;

    public Context getContext() { return context; }
    public boolean isAutoActiveUser() { return autoActiveUser; }
    public UrlConfig getUrlConfig() { return urlConfig; }
    public a_2 getAppContext() { return appContext; }
    public AppLog.ILogEncryptConfig getEncryptConfig() { return encryptConfig; }
    public String getReleaseBuild() { return releaseBuild; }
    public boolean isAnonymous() { return anonymous; }
    public int getRetryCount() { return retryCount; }
    public long getGaidTimeOut() { return gaidTimeOut; }
    public g_2 getGaidMonitor() { return gaidMonitor; }
    public LogTrace.LogRequestTraceCallback getLogRequestTraceCallback() { return logRequestTraceCallback; }
    public TeaStorageConfig getStorageConfig() { return null; }
    public GlobalConfig getGlobalConfig() { return null; }
    public Bundle getCustomerHeader() { return null; }
    public boolean isNeedAntiCheating() { return false; }
    public boolean isTouristMode() { return false; }
    public boolean activeOnce() { return false; }
    public Object getTaskCallback() { return null; }
    public Object getPreInstallChannelCallback() { return null; }
    public boolean isChildMode() { return false; }
    public Object getAppTraitCallback() { return null; }
    public boolean isIgnoreMigration() { return false; }
}
