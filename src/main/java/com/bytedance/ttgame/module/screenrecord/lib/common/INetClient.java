/*
 * Defines the HTTP client contract for the screen-record code: GET, form POST, raw-byte POST and
 * streamed download. Each request method returns a Response carrying status code, final URL,
 * reason message, body and headers. Every request method declares Exception, so callers must
 * handle transport failures themselves.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common;

import android.util.Pair;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface INetClient {

    class Response<D> {
        public int code;
        public String url;
        public String message;
        public D data;

        public Response() {
        }

        public Response(int code) {
            this.code = code;
        }
        public Map<String, List<String>> responseHeaders;
    }

    void addCommonQueryParam(String key, String value);

    INetClient.Response<String> get(String url, Map<String, String> params, Map<String, String> header) throws Exception;

    INetClient.Response<String> post(String url, Map<String, String> body, Map<String, String> header) throws Exception;

    INetClient.Response<String> post(String url, byte[] body, Map<String, String> headers) throws Exception;

    Pair<InputStream, Long> getInputStream(String url) throws Exception;
}
