/*
 * Adapts the ttnet Retrofit stack to INetClient. The constructor builds an IGsdkNetApi from the
 * injected IRetrofit, and each request method follows the same steps. It turns the header map into
 * a Header list, runs the call synchronously on the calling thread with execute, and copies status
 * code, URL, reason and body into a new INetClient.Response. responseHeaders is never filled here.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl;

import android.util.Pair;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttgame.main.internal.net.IRetrofit;
import com.bytedance.ttgame.module.screenrecord.lib.common.INetClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetInnerImpl implements INetClient {
    private IGsdkNetApi networkApi;

    public NetInnerImpl(IRetrofit iRetrofit) {
        networkApi = iRetrofit.create(IGsdkNetApi.class);
    }

    @Override
    public void addCommonQueryParam(String key, String value) {

    }

    @Override
    public Response<String> get(String url, Map<String, String> params, Map<String, String> headers) {
        // A null header map gives an empty list, not null, so the API always receives a list.
        List<Header> tmp = new ArrayList<>();
        if (headers != null) {
            for(Map.Entry<String, String> item : headers.entrySet()) {
                tmp.add(new Header(item.getKey(), item.getValue()));
            }
        }
        // This GET path reads raw() for the URL directly and leaves response.message unset, unlike
        // both POST methods.
        SsResponse<String> resp = networkApi.doGet(true, -1, url, params, tmp, null).execute();
        Response<String> response = new Response<>();
        response.code = resp.code();
        response.url = resp.raw().getUrl();
        response.data = resp.body();
        return response;
    }

    @Override
    public Response<String> post(String url, Map<String, String> fieldParams, Map<String, String> headers) {
        List<Header> tmp = new ArrayList<>();
        if (headers != null) {
            for(Map.Entry<String, String> item : headers.entrySet()) {
                tmp.add(new Header(item.getKey(), item.getValue()));
            }
        }
        // The query map is passed as null, so fieldParams reach the server only as form-encoded
        // body fields.
        SsResponse<String> resp = networkApi.doPost(-1, url, null, fieldParams, tmp, null).execute();
        Response<String> response = new Response<>();
        response.code = resp.code();
        // When raw() is null, url and message stay null but code and body are still copied.
        if (resp.raw() != null) {
            response.url = resp.raw().getUrl();
            response.message = resp.raw().getReason();
        }
        response.data = resp.body();
        return response;
    }

    @Override
    public Response<String> post(String url, byte[] body, Map<String, String> headers) {
        List<Header> tmp = new ArrayList<>();
        if (headers != null) {
            for(Map.Entry<String, String> item : headers.entrySet()) {
                tmp.add(new Header(item.getKey(), item.getValue()));
            }
        }
        // The bytes are sent unchanged and labelled as UTF-8 JSON; their content is not checked.
        TypedByteArray byteArray = new TypedByteArray("application/json; charset=utf-8", body);
        SsResponse<String> resp = networkApi.doPost(-1, url, null, byteArray, tmp, null).execute();
        Response<String> response = new Response<>();
        response.code = resp.code();
        if (resp.raw() != null) {
            response.url = resp.raw().getUrl();
            response.message = resp.raw().getReason();
        }
        response.data = resp.body();
        return response;
    }

    @Override
    public Pair<InputStream, Long> getInputStream(String url) {
        // Common parameters are turned off (false) and no query map is sent, so the URL is used
        // exactly as given.
        SsResponse<TypedInput> res = networkApi.downloadFile(false, -1, url, null).execute();
        try {
            // A non-success status, or an exception while reading the body, falls through to
            // return null, so callers must check for null. On success the stream is returned open,
            // and the caller must close it.
            if (res.isSuccessful()) {
                TypedInput typedInput = res.body();
                return new Pair<>(typedInput.in(), typedInput.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
