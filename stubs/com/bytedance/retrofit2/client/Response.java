// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2.client;

/** The raw HTTP answer behind an SsResponse: final URL, status code and reason phrase. */
public final class Response {
    private final String url;
    private final int status;
    private final String reason;

    public Response(String url, int status, String reason) {
        this.url = url;
        this.status = status;
        this.reason = reason;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
