/*
 * Sends generic GET and POST requests through a Call-based HTTP client built for the URL's host. A
 * requestId of -1 runs the call synchronously and returns the body bytes. Any other id enqueues
 * the call and returns 0; ResponseCallback later hands the status code and bytes, or the failure
 * message, to NetworkResultDispatcher under that id. Query values and headers are stringified with
 * toString, and both requests pass false for withCommon. The return type is Object because it
 * mixes byte[], Integer 0 and an error String.
 */
package com.bytedance.gameprotect;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.ExpandCallback;
import com.bytedance.retrofit2.RequestBuilder;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpNetworkUtils {

    /**
     *
     * @param requestId 为-1则是同步，返回字节数组。其他值则是异步，异步完成后会触发CallBack。
     * @param url
     * @param params
     * @param headers
     * @return 同步成功返回字节数组，异步返回0，失败返回 "Exception occurred"
     */
    public static Object requestGet(long requestId, @NonNull String url, @Nullable Map<String, Object> params, @Nullable Map<String, Object> headers) {
        // Null maps become empty so toStringMap can iterate them; this also means toHeaderList's
        // null branch is never reached from these callers.
        if (params == null) {
            params = new HashMap<>();
        }
        if (headers == null) {
            headers = new HashMap<>();
        }

        try {
            //p解析host
            Pair hostAndPathPair = com.bytedance.frameworks.baselib.network.http.util.p.parseUrlWithValueList(url, null);
            // The pair's first element is used as the service base, and its second is passed as
            // the relative path through @Url.
            String hostUrl = (String) hostAndPathPair.first;
            String pathUrl = (String) hostAndPathPair.second;

            //create service
            Call<TypedInput> call = com.bytedance.ttnet.utils.d.createSsService(hostUrl, IHttpNetworkApi.class)
                    .doGet(
                            pathUrl,
                            toStringMap(params),
                            toHeaderList(headers),
                            false
                    );

            // In asynchronous mode a boxed 0 returns at once, and the outcome arrives later
            // through ResponseCallback.
            if (requestId != -1) {
                call.enqueue(new ResponseCallback(requestId));
                return 0;
            }

            SsResponse<TypedInput> resp = call.execute();
            // An unsuccessful response falls through to the same error string as an exception, so
            // callers can tell success only by checking for a byte[].
            if (resp.isSuccessful()) {
                return readAllBytes(resp.body());
            }
        } catch (Exception e) {
            // ignored
        }

        return "Exception occurred";
    }

    /**
     * @param requestId 为-1则是同步，其他值则是异步
     * @param url
     * @param data
     * @param params
     * @param headers
     * @return 同步成功返回响应体字节数组，异步返回0，失败返回 "Exception occurred"
     */
    public static Object requestPost(long requestId, @NonNull String url, @NonNull byte[] data, @Nullable Map<String, Object> params, @Nullable Map<String, Object> headers) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (headers == null) {
            headers = new HashMap<>();
        }

        try {
            //p解析host
            Pair hostAndPathPair = com.bytedance.frameworks.baselib.network.http.util.p.parseUrlWithValueList(url, null);
            String hostUrl = (String) hostAndPathPair.first;
            String pathUrl = (String) hostAndPathPair.second;
            // The raw bytes are sent unchanged as application/octet-stream.
            TypedByteArray body = new TypedByteArray("application/octet-stream", data);

            //create service
            Call<TypedInput> call = com.bytedance.ttnet.utils.d.createSsService(hostUrl, IHttpNetworkApi.class)
                    .doPost(
                            pathUrl,
                            body,
                            toStringMap(params),
                            toHeaderList(headers),
                            false
                    );

            if (requestId != -1) {
                call.enqueue(new ResponseCallback(requestId));
                return 0;
            }

            SsResponse<TypedInput> resp = call.execute();
            if (resp.isSuccessful()) {
                return readAllBytes(resp.body());
            }
        } catch (Exception e) {
            // ignored
        }

        return "Exception occurred";
    }

    /**
     * 异步请求回调
     */
    static class ResponseCallback implements ExpandCallback<TypedInput> {

        /**
         * Key under which NetworkResultDispatcher receives this request's outcome.
         */
        private long requestId;

        ResponseCallback(long id) {
            this.requestId = id;
        }

        @Override
        public void onAsyncPreRequest(RequestBuilder builder) {

        }

        /**
         * Reads the body on success or the error body otherwise, and dispatches it with the HTTP
         * code as a string, e.g. "404". If reading throws IOException, data is passed as null but
         * the code is still dispatched.
         */
        @Override
        public void onAsyncResponse(Call<TypedInput> call, SsResponse<TypedInput> response) {
            byte[] data = null;

            try {
                data = readAllBytes(response.isSuccessful() ? response.body() : response.errorBody());
            } catch (IOException e) {
                // ignored
            }
            NetworkResultDispatcher.dispatchResponse(requestId, String.valueOf(response.code()), data);
        }

        /**
         * Left empty; responses are dispatched from onAsyncResponse instead.
         */
        @Override
        public void onResponse(Call<TypedInput> call, SsResponse<TypedInput> response) {
            // no-op
        }

        @Override
        public void onFailure(Call<TypedInput> call, Throwable throwable) {
            // A transport failure has no status code, so only the throwable's message, which may
            // be null, is passed on.
            NetworkResultDispatcher.dispatchFailure(requestId, throwable.getMessage());
        }
    }

    /**
     * 将请求参数转换为字符串字典
     *
     * @param params
     * @return 字符串参数字典
     */
    private static Map<String, String> toStringMap(Map<String, Object> params) {
        // Each value is stringified with toString, e.g. 5 becomes "5". A null value throws
        // NullPointerException, which the request methods catch and report as the error string.
        Map<String, String> queryParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            queryParams.put(entry.getKey(), entry.getValue().toString());
        }
        return queryParams;
    }

    /**
     * 将header参数转换为列表
     *
     * @param headers
     */
    @NonNull
    private static List<Header> toHeaderList(@Nullable Map<String, Object> headers) {
        if (headers == null) {
            return new ArrayList<>();
        }

        // Follows the map's iteration order; a null header value fails the same way as in
        // toStringMap.
        List<Header> headerList = new ArrayList<>(headers.size());
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            headerList.add(new Header(entry.getKey(), entry.getValue().toString()));
        }
        return headerList;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns 0 or less, e.g. 10000 bytes arrive
     * as 4096, 4096 and 1808, then closes the stream.
     */
    private static byte[] readAllBytes(@NonNull TypedInput input) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final InputStream stream = input.in();

        int l;
        byte[] buffer = new byte[4096];
        while ((l = stream.read(buffer)) > 0) {
            output.write(buffer, 0, l);
        }
        output.flush();
        output.close();
        stream.close();
        return output.toByteArray();
    }

    /**
     * REST ful 接口
     */
    interface IHttpNetworkApi {

        /**
         * 通用 POST 请求
         *
         * @param url   接口路径
         * @param body  POST 参数
         * @param query URL 上附加参数
         * @return 原始通用请求
         */
        @POST
        Call<TypedInput> doPost(
                @Url String url,
                @Body TypedByteArray body,
                @QueryMap(encode = true) Map<String, String> query,
                @HeaderList List<Header> headers,
                @AddCommonParam boolean withCommon);

        /**
         * 通用 GET 请求
         *
         * @param url   接口路径
         * @param query GET 参数
         * @return 原始通用请求
         */
        @GET
        Call<TypedInput> doGet(
                @Url String url,
                @QueryMap(encode = true) Map<String, String> query,
                @HeaderList List<Header> headers,
                @AddCommonParam boolean withCommon);
    }
}
