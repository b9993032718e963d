package com.bytedance.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/*
 * Stand-in for the maker's utility library: the network client that its SDKs (event log, push)
 * send through, set once by the host app.
 */
public abstract class k {

    public static class a_2 {
        public boolean addCommonParams;
    }

    private static volatile k defaultClient;

    public static void setDefault(k client) {
        defaultClient = client;
    }

    public static k getDefault() {
        return defaultClient;
    }

    public abstract String get(String url, Map<String, String> headers, a_2 opts) throws Exception;

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers, a_2 opts) throws Exception;

    public abstract String post(String url, byte[] body, Map<String, String> headers, a_2 opts) throws Exception;

    public abstract byte[] postDataStream(String url, byte[] body, Map<String, String> headers, a_2 opts) throws Exception;
}
