package com.ss.android.common.applog;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public class TeaStorageConfig {
    public String spName;
    public String dbName;
    public Object account;
    public String encryptCountSPName;
}
