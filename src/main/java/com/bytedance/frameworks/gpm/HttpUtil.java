/*
 * Sends one blocking HTTP request through a single shared OkHttp client and returns the body text.
 * Every failure is logged through GPMMonitor.loge and becomes an empty string, so an error and an
 * empty body look the same to the caller. Failures include header JSON that can't be parsed, a bad
 * URL, a network error and a non-2xx status.
 */
package com.bytedance.frameworks.gpm;

import java.util.Iterator;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Blocking HTTP for the native monitor. The header is a JSON object of names to values; the
 * answer is the response body, or "" when the request fails or the server answers an error.
 */
public class HttpUtil {
    private static final OkHttpClient sClient = new OkHttpClient();

    public static String Sync(String method, String url, String header, String body) {
        try {
            // A null or empty method means GET; any other is upper-cased, so "post" becomes POST.
            String m = method == null || method.isEmpty() ? "GET" : method.toUpperCase();
            Request.Builder builder = new Request.Builder().url(url);
            if (header != null && !header.isEmpty()) {
                // A header string that isn't a JSON object throws here and is caught below, so the
                // call returns "".
                JSONObject headers = new JSONObject(header);
                for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String name = it.next();
                    builder.header(name, headers.getString(name));
                }
            }
            RequestBody requestBody = null;
            // OkHttp rejects a body on GET and HEAD and demands one on POST and PUT, so every
            // other method gets the UTF-8 bytes, or an empty array when body is null.
            if (!m.equals("GET") && !m.equals("HEAD")) {
                requestBody = RequestBody.create(body == null ? new byte[0] : body.getBytes("UTF-8"), null);
            }
            builder.method(m, requestBody);
            // execute blocks this thread until the response arrives; try-with-resources closes the
            // response and frees its connection.
            try (Response response = sClient.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    GPMMonitor.loge("http " + m + " " + url + ": " + response.code());
                    return "";
                }
                return response.body() == null ? "" : response.body().string();
            }
        } catch (Exception e) {
            GPMMonitor.loge("http " + method + " " + url + ": " + e);
            return "";
        }
    }
}
