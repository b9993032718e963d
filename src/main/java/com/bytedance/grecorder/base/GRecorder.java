/*
 * Static SDK entry point that holds process-wide flags and host identifiers and performs one-time
 * setup. init checks its arguments, rejects repeat calls, keeps the application context, reads
 * identifiers from the JSON params, and then initializes monitoring, Npth and settings, in that
 * order. readConfig has to run before MonitorUtils.initMonitorSDK because it fills the identifiers
 * passed there. isSuggestRecord depends on init having run so that SettingsManager holds settings.
 */
package com.bytedance.grecorder.base;

import android.content.Context;
import android.os.Build;

import com.bytedance.grecorder.base.api.RecorderListener;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.monitor.MonitorUtils;
import com.bytedance.grecorder.base.settings.SettingsManager;
import com.bytedance.grecorder.base.utils.BuildUtils;

import java.util.List;

import org.json.JSONObject;

public class GRecorder {

    private static final String TAG = "GRecorderSDK";
    private static final String VERSION = "0.1.28-rc.6-gsdk";
    private static Context appContext;
    private static boolean initialized;

    public static boolean enableAudioRecord;
    //帧率矫正
    public static int frameRateCorrectionValue = 15;
    //是否开启CPU的Turbo能力
    public static boolean enableCPUTurbo;
    //用户自定义I帧时间周期
    public static long customKeyFrameIntervalUs = -1;
    private static String gameName = "default";
    public static String sDid;
    private static String hostAid;
    private static String appVersion;
    private static String updateVersionCode;
    private static String channel;
    public static boolean DEBUG;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void setRecorderListener(RecorderListener recorderListener) {
    }

    public static void setMonitorConfigUrls(List<String> monitorConfigUrls) {
        MonitorUtils.setsConfigUrls(monitorConfigUrls);
    }

    public static void setMonitorReportUrls(List<String> monitorReportUrls) {
        MonitorUtils.setsReportUrls(monitorReportUrls);
    }

    /**
     * Lollipop is API 21, so recording is reported as supported on Android 5.0 and later.
     */
    public static boolean isSupportRecord() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns 1 for a null context or params, 2 when already initialized, and 0 after a full
     * setup.
     */
    public static int init(Context context, JSONObject paramsJson) {
        if (context == null || paramsJson == null) {
            Logger2.e(TAG, "paramater illegal: context=" + context + ", paramsJson=" + paramsJson);
            return 1;
        }
        if (initialized) {
            return 2;
        }
        // The flag is set before any setup step, so a later call returns 2 even if a step below
        // throws.
        initialized = true;
        Logger2.w(TAG, TAG + "(" + VERSION + ") init: " + paramsJson.toString());
        // Keeping the application context rather than the caller's context avoids holding onto an
        // Activity.
        appContext = context.getApplicationContext();
        readConfig(paramsJson);
        MonitorUtils.initMonitorSDK(appContext, sDid, hostAid, appVersion, updateVersionCode, channel);
        MonitorUtils.initNpth();
        SettingsManager.initSetting();
        return 0;
    }

    private static void readConfig(JSONObject paramsJson) {
        // optString returns an empty string for a missing key, so an absent game_name replaces
        // "default" with "".
        gameName = paramsJson.optString("game_name");
        sDid = paramsJson.optString("did");
        hostAid = paramsJson.optString("host_aid");
        appVersion = paramsJson.optString("app_version");
        updateVersionCode = paramsJson.optString("update_version_code");
        // The build default is used only when the key is absent; a present but empty channel is
        // kept as "".
        channel = paramsJson.has("channel") ? paramsJson.optString("channel") : BuildUtils.getDefaultChannel(); //打包渠道
    }

    public static boolean isSuggestRecord() {
        if (!initialized) {
            Logger2.e(TAG, "get isSuggestRecord failed, GRecorderSDK has not init.");
            return false;
        }
        return SettingsManager.inst().getSettings().isSupportRecord();
    }

    public static boolean isInit() {
        return initialized;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getGameName() {
        return gameName;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getDid() {
        return sDid;
    }
}
