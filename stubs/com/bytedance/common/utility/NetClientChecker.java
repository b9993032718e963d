package com.bytedance.common.utility;

/* Stand-in for the maker's utility library: called members only. */
public final class NetClientChecker {
    public static boolean isNetworkClientSet() {
        return k.getDefault() != null;
    }
}
