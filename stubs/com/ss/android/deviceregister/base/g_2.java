package com.ss.android.deviceregister.base;

/* Stand-in for the maker's device-register SDK: called members only. */
public interface g_2 {
    void monitorGaid(long timeMillis, boolean limited, boolean success);
}
