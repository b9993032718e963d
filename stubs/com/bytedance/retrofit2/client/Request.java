// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2.client;

import java.util.List;

import okhttp3.RequestBody;

/**
 * The request as interceptors see it, before it goes to OkHttp. The body is already an OkHttp body;
 * {@link #newBuilder()} copies everything so an interceptor can change the URL.
 */
public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final RequestBody body;
    private final Object extraInfo;

    public Request(String method, String url, List<Header> headers, RequestBody body, Object extraInfo) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.extraInfo = extraInfo;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private final Request from;
        private String url;

        Builder(Request from) {
            this.from = from;
            this.url = from.url;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Request build() {
            return new Request(from.method, url, from.headers, from.body, from.extraInfo);
        }
    }
}
