/*
 * Static facade over the native gpm library, which is loaded when the class initializes: the
 * device, CPU, GPU, RAM, ROM and thread getters delegate to util classes, while the logging
 * methods null-guard their strings and pass them to native calls tagged with a module name. init
 * must run first. It keeps the application context and config in static fields, sends the config's
 * switches, intervals, app id and region to native code, then calls cxxInit with the cache
 * directory. The context-based getters, the logger helpers and the uploader and scene-notifier
 * callbacks all read those fields, so before init they receive a null context or log nothing.
 */
package com.bytedance.frameworks.gpm;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bytedance.frameworks.gpm.util.AppUtil;
import com.bytedance.frameworks.gpm.util.CPUUtil;
import com.bytedance.frameworks.gpm.util.DeviceUtil;
import com.bytedance.frameworks.gpm.util.GPUUtil;
import com.bytedance.frameworks.gpm.util.RAMUtil;
import com.bytedance.frameworks.gpm.util.ROMUtil;
import com.bytedance.frameworks.gpm.util.ThreadUtil;

import java.util.Map;

import org.json.JSONObject;

public class GPMMonitor {
    private static final String LOG_TAG = "gpm";
    static {
        // Loading happens in the static initializer, so the native methods below are bound before
        // any static method of this class can run.
        System.loadLibrary("gpm");
    }

    // device info
    public static String getDeviceBrand() {
        return DeviceUtil.getDeviceBrand();
    }
    public static String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }
    public static String getOS() {
        return DeviceUtil.getOS();
    }
    public static String getOSVersion() {
        return DeviceUtil.getOSVersion();
    }

    // app info
    public static int getBuildVersion() {
        // This reads the context stored by init, so it passes null if init has not run yet.
        return AppUtil.getBuildVersion(context);
    }
    public static String getAppVersion() {
        return AppUtil.getAppVersion(context);
    }

    // SDK info
    public static String getSDKVersion() {
        return AppUtil.getSDKVersion();
    }

    // CPU info
    public static int getCPUMaxFreq() {
        return CPUUtil.getCPUMaxFreq();
    }
    public static int getCPUCores() {
        return CPUUtil.getCPUCores();
    }
    public static String getCPUModel() {
        return CPUUtil.getCPUModel();
    }

    // GPU info
    public static String getGPUVendor() {
        return GPUUtil.getGPUVendor();
    }
    public static String getGPUModel() {
        return GPUUtil.getGPUModel();
    }
    public static String getGLExtensions() {
        return GPUUtil.getGLExtensions();
    }

    // RAM info
    public static int getRAMSize() {
        return RAMUtil.getRAMSize();
    }

    // ROM info
    public static int getROMSize() {
        return ROMUtil.getROMSize();
    }
    public static int getROMSizeAvail() {
        return ROMUtil.getROMSizeAvail();
    }

    public static String getResolution() {
        return DeviceUtil.getResolution();
    }

    // init
    public static void init(Context ctx, GPMConfig conf) {
        // A null argument throws before any static state changes, so a failed call leaves any
        // earlier configuration in place.
        if (ctx == null || conf == null) {
            throw new IllegalArgumentException("Must set non null context and config");
        }
        // The application context is kept instead of the one passed in, so the static field does
        // not hold a short-lived context such as an activity.
        context = ctx.getApplicationContext();
        config = conf;
        // Switches, intervals and app settings are all sent before cxxInit is called with the
        // cache path.
        cxxSetSwitch(config.getFPSSwitch(), config.getCPUSwitch(),
                config.getMemorySwitch(), config.getThreadSwitch());
        cxxSetInterval(config.getCpuInterval(), config.getMemoryInterval(), config.getThreadInterval());
        // The region is sent as its enum ordinal, so reordering the region constants changes the
        // integer that native code receives.
        cxxSetAPP(config.getAID(), config.getRegion().ordinal());
        String cacheDir = context.getCacheDir().getAbsolutePath();
        cxxInit(cacheDir);
        // Log GPM config
        int isTest = config.isTest() ? 1 : 0;
        logGlobalInfo("is_test", isTest);
    }

    public static GPMConfig getConfig() {
        return config;
    }

    // http request
    public static String syncHttpRequest(String method, String url, String header, String body) {
        return HttpUtil.Sync(method, url, header, body);
    }

    public static String getCPUUsage() {
        return CPUUtil.getCPUUsage();
    }

    public static String getMemoryUsage() {
        return RAMUtil.getMemoryUsage(context);
    }

    public static int getThreadCount() {
        return ThreadUtil.getThreadCount();
    }

    public static String getTIDs() {
        return ThreadUtil.getTIDs();
    }

    /**
     * Forwards to the configured uploader. With no config or no uploader it only calls loge, which
     * itself logs nothing while config is null.
     */
    private static void upload(String scene, String strLog) {
        if (config != null && config.getUploader() != null) {
            config.getUploader().upload(scene, strLog);
        } else {
            loge("uploader is null");
        }
    }

    /**
     * Uses the same guard as upload, so a missing notifier only produces an error log.
     */
    private static void notifySceneStart(String scene, String cState) {
        if (config != null && config.getSceneNotifier() != null) {
            config.getSceneNotifier().notifySceneStart(scene, cState);
        } else {
            loge("sceneNotifier is null");
        }
    }

    private static void notifySceneEnd(String scene, String cState) {
        if (config != null && config.getSceneNotifier() != null) {
            config.getSceneNotifier().notifySceneEnd(scene, cState);
        } else {
            loge("sceneNotifier is null");
        }
    }

    static native void cxxSetSwitch(boolean fps, boolean cpu, boolean memory, boolean thread);
    static native void cxxSetInterval(int cpu, int memory, int thread);
    static native void cxxSetAPP(int aid, int region);
    static native void cxxInit(String path);
    private static final String SDK_SCENE = "sdk_scene";
    private static final String SDK_SCENE_REPORT = "sdk_scene_report";
    /**
     * Writes the same key and value to both the sdk_scene and sdk_scene_report modules, while the
     * three-argument overloads write only to the scene module the caller names.
     */
    public static void logGlobalInfo(String key, int value) {
        key = checkNullStr(key);
        cxxLogGlobalInfoInt(SDK_SCENE, key, value);
        cxxLogGlobalInfoInt(SDK_SCENE_REPORT, key, value);
    }
    public static void logGlobalInfo(String scene, String key, int value) {
        scene = checkNullStr(scene);
        key = checkNullStr(key);
        cxxLogGlobalInfoInt(scene, key, value);
    }
    public static void logGlobalInfo(String key, String value) {
        key = checkNullStr(key);
        value = checkNullStr(value);
        cxxLogGlobalInfoStr(SDK_SCENE, key, value);
        cxxLogGlobalInfoStr(SDK_SCENE_REPORT, key, value);
    }
    public static void logGlobalInfo(String scene, String key, String value) {
        scene = checkNullStr(scene);
        key = checkNullStr(key);
        value = checkNullStr(value);
        cxxLogGlobalInfoStr(scene, key, value);
    }
    /**
     * Scene-level info always goes to the sdk_scene module, with the scene name passed as a
     * separate argument.
     */
    public static void logSceneInfo(String scene, String key, int value) {
        scene = checkNullStr(scene);
        key = checkNullStr(key);
        cxxLogSceneInfoInt(SDK_SCENE, scene, key, value);
    }
    public static void logSceneInfo(String scene, String key, String value) {
        scene = checkNullStr(scene);
        key = checkNullStr(key);
        value = checkNullStr(value);
        cxxLogSceneInfoStr(SDK_SCENE, scene, key, value);
    }
    public static void logSceneStart(String scene) {
        scene = checkNullStr(scene);
        cxxLogSceneStart(SDK_SCENE, scene);
    }
    /**
     * Only in a test configuration does a collection and finalization run before the scene end is
     * recorded. A null config skips it.
     */
    public static void logSceneEnd(String scene, boolean success) {
        if (config != null && config.isTest()) {
            // manually execute gc
            RAMUtil.gcAndFinalize();
        }

        scene = checkNullStr(scene);
        cxxLogSceneEnd(SDK_SCENE, scene, success);
    }
    /**
     * Flattens extra into a JSON object string and sends it only to the sdk_scene_report module.
     */
    public static void logSceneReport(String scene, Map<String, Object> extra) {
        // Any Throwable is caught and passed to loge instead of reaching the caller. Examples are
        // a null extra map, or a non-finite number rejected by JSONObject.put.
        try {
            scene = checkNullStr(scene);
            JSONObject jo = new JSONObject();
            // Each map entry becomes one JSON field. For example, fps=60 and ok=true give a string
            // like {"fps":60,"ok":true}.
            for(String key : extra.keySet()) {
                jo.put(key, extra.get(key));
            }
            String strExtra = jo.toString();
            cxxLogSceneReport(SDK_SCENE_REPORT, scene, strExtra);
        } catch (Throwable e) {
            loge("scene report error:" + e.toString());
        }
    }
    public static void logMemoryUsage() {
        cxxLogMemoryUsage();
    }

    static native void cxxLogGlobalInfoInt(String module, String key, int value);
    static native void cxxLogGlobalInfoStr(String module, String key, String value);
    static native void cxxLogSceneInfoInt(String module, String scene, String key, int value);
    static native void cxxLogSceneInfoStr(String module, String scene, String key, String value);
    static native void cxxLogSceneStart(String module, String scene);
    static native void cxxLogSceneEnd(String module, String scene, boolean success);
    static native void cxxLogSceneReport(String module, String scene, String value);
    static native void cxxLogMemoryUsage();

    /**
     * All three log helpers stay silent until init supplies a config with a logger, and they tag
     * every message with gpm.
     */
    public static void logd(String strLog) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().d(LOG_TAG, strLog);
        }
    }
    public static void loge(String strLog) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().e(LOG_TAG, strLog);
        }
    }
    public static void logw(String strLog) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().w(LOG_TAG, strLog);
        }
    }

    /**
     * Maps null to an empty string, so the native calls never receive a null string argument.
     */
    private static String checkNullStr(String string) {
        return string == null ? "" : string;
    }

    /**
     * Both fields are written only by init and are read by the getters, log helpers and callbacks
     * above.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context = null;
    private static GPMConfig config = null;
}
