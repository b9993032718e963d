/*
 * Fetches remote recorder settings over HTTP on its own thread. run() builds a GET query from the
 * app's package name, channel, device id and URL-encoded device model, then reads the body with
 * readStream. It parses the body as JSON and hands the nested data.settings object to
 * RequestCallback.onSuccess. A non-200 status, a message other than "success", or any exception,
 * including one thrown from onSuccess, goes to onFailed instead. Callers must start() the thread,
 * and both callbacks run on it rather than on the caller's thread.
 */
package com.bytedance.grecorder.base.settings;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.utils.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

class SettingRequester extends Thread {
    private static final String TAG = "SettingRequester";
    private static final String SETTINGS_URL = "https://settings.example/service/settings/v3/?caller_name=grecorder_sdk&device_platform=android";
    private RequestCallback callback;

    SettingRequester(RequestCallback callback) {
        super("SettingRequester");
        this.callback = callback;
    }

    @Override
    public void run() {
        String urlStr;

        // Only the device model is URL-encoded. If UTF-8 encoding fails, urlStr stays null, new
        // URL then throws, and the catch below reports code 0.
        try {
            urlStr = SETTINGS_URL + "&package_name=" + GRecorder.getAppContext().getPackageName()
                    + "&channel=" + GRecorder.getChannel()
                    + "&device_id=" + GRecorder.getDid()
                    + "&version_code=12856"
                    + "&device_type=" + URLEncoder.encode(DeviceInfo.getSystemModel(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlStr = null;
        }

        if (Logger2.enable()) {
            Logger2.d(TAG, "Request url = " + urlStr);
        }

        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            int httpCode = urlConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported as a failure with
            // that code and no message.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                String streamStr = readStream(urlConnection.getInputStream());
                Logger2.i(TAG, "Request result = " + streamStr);

                JSONObject jsonObject = new JSONObject(streamStr);
                String message = jsonObject.optString("message");
                // On "success", data.settings is required. A missing object throws JSONException,
                // which the outer catch turns into onFailed with code 0.
                if ("success".equals(message)) {
                    JSONObject settings = jsonObject.getJSONObject("data").getJSONObject("settings");
                    callback.onSuccess(settings);
                } else {
                    Logger2.e(TAG, "Request failed. Message = " + message);
                    callback.onFailed(httpCode, message, null);
                }
            } else {
                Logger2.e(TAG, "Request failed. Http code = " + httpCode);
                callback.onFailed(httpCode, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e(TAG, "Request failed.", e);
            // Code 0 marks failures where no usable HTTP status applies.
            callback.onFailed(0, null, e);
        }
    }

    /**
     * Appends chunks of up to 1024 chars until read returns -1, decoding with the platform default
     * charset.
     */
    private String readStream(InputStream is) throws IOException {
        char[] buffer = new char[1024];
        StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(is);
        for (int read; (read = in.read(buffer, 0, buffer.length)) >= 0; ) {
            out.append(buffer, 0, read);
        }
        return out.toString();
    }

    /**
     * Outcome of one request. onFailed gets the HTTP code (0 after an exception), the server
     * message when one was parsed, and the exception if any.
     */
    interface RequestCallback {
        void onSuccess(JSONObject settings);

        void onFailed(int httpCode, String message, Exception e);
    }
}
