package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/*
 * Stand-in for the maker's network stack (TTNet): called members only. The SDK's requests go
 * through OkHttp; interceptor() applies the timeouts of a request's extra info (http.e) and
 * reports each request to the request callback and monitor hook given to tryInitTTNet. There is
 * no Cronet kernel to force.
 */
public final class TTNetInit {

    public interface RequestCallback {
        void onRequestEnd(String url, int status, long durationMs);
    }

    public interface MonitorHook {
        void monitorApi(long startTime, long endTime, String url, String host, int status, String traceId);
    }

    private static volatile RequestCallback requestCallback;
    private static volatile MonitorHook monitorHook;

    public static void tryInitTTNet(Context context, Application app, RequestCallback callback, MonitorHook hook,
                                    Object extra, boolean lazy) {
        requestCallback = callback;
        monitorHook = hook;
    }

    public static void forceInitCronetKernel() {
    }

    public static Interceptor interceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long start = System.currentTimeMillis();
                int status = -1;
                Object extra = request.tag();
                if (extra instanceof com.bytedance.ttnet.http.e) {
                    com.bytedance.ttnet.http.e settings = (com.bytedance.ttnet.http.e) extra;
                    if (settings.timeout_connect > 0) chain = chain.withConnectTimeout(settings.timeout_connect, TimeUnit.MILLISECONDS);
                    if (settings.timeout_read > 0) chain = chain.withReadTimeout(settings.timeout_read, TimeUnit.MILLISECONDS);
                    if (settings.timeout_write > 0) chain = chain.withWriteTimeout(settings.timeout_write, TimeUnit.MILLISECONDS);
                }
                try {
                    Response response = chain.proceed(request);
                    status = response.code();
                    return response;
                } finally {
                    long end = System.currentTimeMillis();
                    RequestCallback callback = requestCallback;
                    if (callback != null) {
                        callback.onRequestEnd(request.url().toString(), status, end - start);
                    }
                    MonitorHook hook = monitorHook;
                    if (hook != null) {
                        hook.monitorApi(start, end, request.url().toString(), request.url().host(), status,
                                request.header("x-tt-trace-id"));
                    }
                }
            }
        };
    }
}
