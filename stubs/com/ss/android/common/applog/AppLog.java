package com.ss.android.common.applog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ss.android.common.a_2;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for the maker's event-log SDK (AppLog): called members only. Events are kept in
 * memory, in order, with the common header, and written to logcat; init starts the device
 * register (DeviceRegisterManager) on the log thread.
 */
public final class AppLog {

    public interface ILogEncryptConfig {
        boolean getEncryptSwitch();

        boolean getEventV3Switch();

        boolean getRecoverySwitch();
    }

    private static final String TAG = "AppLog";

    public static int mLaunchFrom;

    private static final List<JSONObject> events = new ArrayList<>();
    private static volatile Object sessionHook;
    private static volatile a_2 appContext;
    private static volatile Bundle customHeader = new Bundle();
    private static volatile String channel;
    private static volatile String sessionKey;
    private static volatile long userId;
    private static volatile boolean initialized;

    public static void addSessionHook(Object hook) {
        sessionHook = hook;
    }

    public static void setLogger(com.ss.android.common.util.a_2 logger) {
    }

    public static void setFakePackage(String packageName) {
    }

    public static void registerLogRequestCallback(LogTrace.LogRequestTraceCallback callback) {
    }

    public static void setAppContext(a_2 context) {
        appContext = context;
    }

    public static void setReleaseBuild(String releaseBuild) {
    }

    public static void setCustomerHeader(Bundle header) {
        customHeader = header == null ? new Bundle() : header;
    }

    public static void setLogEncryptConfig(ILogEncryptConfig config) {
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setNeedAntiCheating(boolean need) {
    }

    public static void setTouristMode(boolean tourist) {
    }

    public static void setsGaidTimeOut(long timeout) {
    }

    public static void setAnonymous(boolean anonymous) {
    }

    public static void setActiveOnce(boolean activeOnce) {
    }

    public static void setPreInstallChannelCallback(Object callback) {
    }

    public static void setWaitDid(long waitMillis) {
    }

    public static void setRetryCount(int count) {
    }

    public static void setChildModeBeforeInit(boolean childMode) {
    }

    public static void setIgnoreMigration(boolean ignore) {
    }

    public static void setSPName(String name) {
    }

    public static void setDBNamme(String name) {
    }

    public static void setAccount(Context context, Object account) {
    }

    public static void setEncryptCountSPName(String name) {
    }

    public static void setGoogleAId(String googleId) {
    }

    public static void setAppLanguageAndRegion(String language, String region) {
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static void init(final Context context, boolean autoActiveUser, UrlConfig urlConfig) {
        sessionKey = UUID.randomUUID().toString();
        initialized = true;
        final Context app = context.getApplicationContext();
        TeaThread.getInst().post(new Runnable() {
            @Override
            public void run() {
                DeviceRegisterManager.register(app);
            }
        });
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    /** Records a v3 event with the common header of the moment. */
    public static void onEventV3(String event, JSONObject params) {
        record("v3", event, params);
    }

    /** Records a v1 event: tag and label, with the group, values and properties as params. */
    public static void onEvent(Context context, String tag, String label, String group, long value, long extValue, JSONObject properties) {
        JSONObject params = new JSONObject();
        try {
            params.put("label", label).put("group", group).put("value", value).put("ext_value", extValue)
                    .put("properties", properties == null ? JSONObject.NULL : properties);
        } catch (JSONException ignored) {
        }
        record("v1", tag, params);
    }

    public static void recordMiscLog(Context context, String logType, JSONObject params) {
        record("misc", logType, params);
    }

    private static void record(String kind, String event, JSONObject params) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("kind", kind);
            entry.put("event", event);
            entry.put("params", params == null ? new JSONObject() : params);
            entry.put("device_id", DeviceRegisterManager.getDeviceId());
            entry.put("channel", channel);
            entry.put("user_id", userId);
            entry.put("session_id", sessionKey);
        } catch (JSONException ignored) {
        }
        synchronized (events) {
            events.add(entry);
        }
        Log.d(TAG, entry.toString());
    }

    /** Sends the queued events: here, writes how many there are. */
    public static void flush() {
        synchronized (events) {
            Log.i(TAG, "flush " + events.size() + " events");
        }
    }

    /** The events recorded so far, oldest first. */
    public static List<JSONObject> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
