/*
 * Builds and sends the recorder's monitoring events through one SDKMonitor instance bound to AID.
 * Setup order matters: setsConfigUrls and setsReportUrls must run before initMonitorSDK, which
 * hands the stored lists to the monitor together with a header of device and app fields. Every
 * event helper fills a category, an optional metric and an optional extra JSON object and funnels
 * into monitorEvent. monitorEvent appends package, app, game and device fields when GRecorder has
 * an app context, logs the event in debug builds, then passes it to sdkMonitor. The helpers catch
 * and print their own exceptions instead of throwing.
 */
package com.bytedance.grecorder.base.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.utils.BuildUtils;

public class MonitorUtils {

    private static final String TAG = "MonitorLog";
    // monitor service app id
    private static final String AID = "YOUR_MONITOR_AID";
    private static final String SDK_VERSION = "0.1.28-rc.6-gsdk";
    /**
     * Created during class initialization and shared by every event. initMonitorSDK later
     * configures the monitor under the same AID.
     */
    private static SDKMonitor sdkMonitor = SDKMonitorUtils.getInstance(AID);
    private static List<String> configUrls;
    private static List<String> reportUrls;
    /**
     * Cached label from getAppName. It stays null if the lookup failed, so monitorEvent tries
     * again on the next event.
     */
    private static String appName;

    public static void setsConfigUrls(List<String> url) {
        // Only stores the reference. It takes effect when initMonitorSDK reads it, so it must be
        // called before that.
        configUrls = url;
    }

    public static void setsReportUrls(List<String> reportUrls) {
        MonitorUtils.reportUrls = reportUrls;
    }

    public static void initNpth() {
        try {
            Class<?> nopthClass = Class.forName("com.bytedance.crash.Npth");
            // Reflection finds the class and its static registerSdk(int, String), so no
            // compile-time dependency on it is needed. Integer.valueOf requires AID to be a
            // decimal integer string. A missing class, a missing method or a parse failure is
            // caught and only logged.
            nopthClass.getMethod("registerSdk", int.class, String.class).invoke(null, Integer.valueOf(AID), SDK_VERSION);
        } catch (Exception e) {
            Logger2.e(TAG, "initNpth:" + e.getMessage());
        }
    }

    public static void initMonitorSDK(Context context, String deviceID, String host_aid,
                                      String app_version, String update_version_code,
                                      String channel) {
        // The fields are split across two try blocks, so a JSONException in the device and channel
        // group still lets the host and version fields be added.
        JSONObject header = new JSONObject();
        try {
            header.put("device_id", BuildUtils.optString(deviceID));
            header.put("channel", BuildUtils.optString(channel));
            header.put("sdk_version", SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            header.put("host_aid", BuildUtils.optString(host_aid));
            header.put("app_version", BuildUtils.optString(app_version));
            header.put("update_version_code", BuildUtils.optString(update_version_code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The setter fields are read here, so setsConfigUrls and setsReportUrls must have run by
        // now. Reassigning them after this call does not reach the monitor.
        List<String> configUrls = MonitorUtils.configUrls;
        List<String> reportUrls = MonitorUtils.reportUrls;

        SDKMonitorUtils.setConfigUrl(AID, configUrls);
        SDKMonitorUtils.setDefaultReportUrl(AID, reportUrls);
        SDKMonitorUtils.initMonitor(context, AID, header, null);
    }


    ///////////////////////////////////////////////////////////////////////////
    // start/stop event
    ///////////////////////////////////////////////////////////////////////////
    public static void onUnityStartEvent(int status, String message, String trackID, String type) {
        // The five start, stop and resume helpers are identical except for the event name. trackID
        // always goes into extra, message goes in only when non-empty, and type and status go into
        // category.
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", trackID);
            if (!TextUtils.isEmpty(message)) {
                extra.put("message", message);
            }

            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);

            monitorEvent("unity_recorder_start", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onUnityStopEvent(int status, String message, String trackID, String type) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", trackID);
            if (!TextUtils.isEmpty(message)) {
                extra.put("message", message);
            }

            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);

            monitorEvent("unity_recorder_stop", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the graphics-recorder counterpart of the Unity start helper, sent under a separate
     * event name so the two kinds can be told apart.
     */
    public static void onStartEvent(int status, String message, String trackID, String type) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", trackID);
            if (!TextUtils.isEmpty(message)) {
                extra.put("message", message);
            }

            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);

            monitorEvent("grecorder_graphics_start", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStopEvent(int status, String message, String trackID, String type) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", trackID);
            if (!TextUtils.isEmpty(message)) {
                extra.put("message", message);
            }

            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);

            monitorEvent("grecorder_graphics_stop", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResumeEvent(int status, String message, String track_id, String type) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("track_id", track_id);
            if (!TextUtils.isEmpty(message)) {
                extra.put("message", message);
            }

            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);

            monitorEvent("grecorder_graphics_resume", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  duration capture
    ///////////////////////////////////////////////////////////////////////////
    public static void reportCaptureDurationEvent(int status, long fps, boolean isRecording,
                                                  String type) {
        // The fps argument is sent as the "duration" metric and isRecording as 1 or 0 in category.
        // No extra object is sent.
        try {
            JSONObject category = new JSONObject();
            category.put("type", type);
            category.put("status", status);
            category.put("is_recording", isRecording ? 1 : 0);

            JSONObject metric = new JSONObject();
            metric.put("duration", fps);
            monitorEvent("grecorder_duration_capture", category, metric, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // monitor general
    ///////////////////////////////////////////////////////////////////////////
    public static void monitorEvent(String event_name, JSONObject category, JSONObject metric, JSONObject extra) {

        // A null category is replaced so device fields can always be added. A non-null category
        // passed by a caller is modified in place and keeps these fields afterwards.
        if (category == null) {
            category = new JSONObject();
        }
        try {

            // Without an app context nothing is added, and the event is still logged and sent with
            // only the caller's fields.
            if (GRecorder.getAppContext() != null) {
                if (appName == null) {
                    // The label lookup through the package manager runs only until it yields a
                    // name; later events reuse the cached value.
                    appName = getAppName(GRecorder.getAppContext());
                }
                category.put("package_name", GRecorder.getAppContext().getPackageName());
                category.put("app_name", appName);
                category.put("game_name", GRecorder.getGameName());
                category.put("manufacturer", Build.MANUFACTURER);
                category.put("model", Build.MODEL);
                category.put("sdk_version_name", SDK_VERSION);
            }
        } catch (JSONException e) {
        }

        // A JSONException during enrichment is ignored, so the event still goes out with whatever
        // fields were added before the failure.
        logEvent(event_name, category, metric, extra);
        // This call is not wrapped here, so exceptions from the monitor propagate to the caller;
        // each helper above catches them.
        sdkMonitor.monitorEvent(event_name, category, metric, extra);
    }

    private static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // Any exception, including a failed package lookup or a label that is not a String, is
            // printed and the method returns null.
            appName = (String) packageManager.getApplicationLabel(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    private static void logEvent(String event_name, JSONObject category, JSONObject metric, JSONObject extra) {

        // The combined object is built only in debug builds and printed only when Logger2 is
        // enabled. A JSONException while building it is ignored, and since logging runs before
        // sending, it never stops the event from being sent.
        if (BuildUtils.isDebug()) {
            try {
                JSONObject object = new JSONObject();
                object.put("event_name", event_name);
                object.put("category", category);
                object.put("metric", metric);
                object.put("extra", extra);
                if (Logger2.enable()) {
                    Logger2.d(TAG, object.toString());
                }
            } catch (JSONException e) {
            }
        }
    }
}
