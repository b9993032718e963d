/*
 * Declares the plain HTTP calls a module gets from INetService: GET, a form POST of name-value
 * pairs, a raw-body POST, and a raw POST that answers bytes.
 */
package com.bytedance.ttgame.main.internal.net;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * A plain HTTP client; each call answers the response body, or null when the request failed.
 */
public interface INetworkClient {
    String get(String url, Map<String, String> headers);

    String post(String url, List<Pair<String, String>> params, Map<String, String> headers);

    String post(String url, byte[] body, Map<String, String> headers);

    byte[] postDataStream(String url, byte[] body, Map<String, String> headers, boolean addCommonParams);
}
