// Stand-in for the maker's network library's URL utility: splits a URL into its host part and the
// rest.
package com.bytedance.frameworks.baselib.network.http.util;

import android.util.Pair;

import java.util.List;

import okhttp3.HttpUrl;

public final class p {
    private p() {
    }

    /**
     * ("scheme://host[:port]", "/path[?query]"). When a list is given, the query's name-value
     * pairs go into it instead and the path comes without them. A URL that is not HTTP(S) throws.
     */
    public static Pair<String, String> parseUrlWithValueList(String url, List<Pair<String, String>> values) {
        HttpUrl parsed = HttpUrl.get(url);
        String host = parsed.scheme() + "://" + parsed.host()
                + (parsed.port() == HttpUrl.defaultPort(parsed.scheme()) ? "" : ":" + parsed.port());
        String path = parsed.encodedPath();
        if (values != null) {
            for (int i = 0; i < parsed.querySize(); i++) {
                values.add(new Pair<>(parsed.queryParameterName(i), parsed.queryParameterValue(i)));
            }
        } else if (parsed.encodedQuery() != null) {
            path += "?" + parsed.encodedQuery();
        }
        return new Pair<>(host, path);
    }
}
