package com.bytedance.crash;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the maker's crash SDK (Npth): called members only. init installs an uncaught
 * exception handler that builds a Java crash report (common params, tags, attached user data)
 * unless the filter drops it, then hands on to the previous handler. Reports, Java and game, are
 * kept in memory (upload.f) and written to logcat.
 */
public final class Npth {

    /**
     * These URLs are only stored here and no report is sent to them, unlike the SDK, which uploads
     * its crash reports to them.
     */
    public static final class ConfigManager {
        private volatile String javaCrashUploadUrl;
        private volatile String launchCrashUrl;
        private volatile String nativeCrashUrl;
        private volatile boolean debugMode;

        public void setJavaCrashUploadUrl(String url) {
            javaCrashUploadUrl = url;
        }

        public void setLaunchCrashUrl(String url) {
            launchCrashUrl = url;
        }

        public void setNativeCrashUrl(String url) {
            nativeCrashUrl = url;
        }

        public void setDebugMode(boolean debug) {
            debugMode = debug;
        }

        public String getJavaCrashUploadUrl() {
            return javaCrashUploadUrl;
        }
    }

    private static final ConfigManager configManager = new ConfigManager();
    static final Map<String, String> tags = new ConcurrentHashMap<>();
    static final List<AttachUserData> userData = new CopyOnWriteArrayList<>();
    static volatile ICommonParams commonParams;
    private static volatile ICrashFilter crashFilter;
    private static volatile IScriptStackCallback scriptStackCallback;
    private static final Map<Integer, String> sdks = new ConcurrentHashMap<>();
    private static volatile boolean initialized;

    public static ConfigManager getConfigManager() {
        return configManager;
    }

    public static void addTags(Map<String, String> tagMap) {
        if (tagMap != null) {
            tags.putAll(tagMap);
        }
    }

    public static void addAttachUserData(AttachUserData data, CrashType type) {
        if (data != null) {
            userData.add(data);
        }
    }

    public static void setCrashFilter(ICrashFilter filter) {
        crashFilter = filter;
    }

    public static void setScriptStackCallback(IScriptStackCallback callback) {
        scriptStackCallback = callback;
    }

    public static void registerSdk(int sdkId, String version) {
        sdks.put(sdkId, version);
    }

    /**
     * Only the Java handler is installed here; nativeCrash and anrCrash are ignored, so no native
     * crash or ANR is caught, unlike the SDK, which watches for them when these flags are true.
     */
    public static synchronized void init(Context context, ICommonParams params, boolean javaCrash, boolean nativeCrash, boolean anrCrash) {
        if (initialized) {
            return;
        }
        initialized = true;
        NpthBus.applicationContext = context.getApplicationContext();
        commonParams = params;
        if (javaCrash) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                try {
                    ICrashFilter filter = crashFilter;
                    if (filter == null || filter.onJavaCrashFilter(throwable, thread)) {
                        com.bytedance.crash.upload.f.getInstance().upload(assemble(CrashType.JAVA, thread.getName(), throwable.toString(), stackOf(throwable)));
                    }
                } catch (Throwable ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            });
        }
    }

    /** A game (script) exception, reported like a crash. */
    public static void reportGameException(String name, String reason, String stackTrace) {
        JSONObject json = assemble(CrashType.GAME, name, reason, stackTrace);
        IScriptStackCallback callback = scriptStackCallback;
        try {
            if (callback != null) {
                json.put("script_stack", callback.getScriptStack());
            }
        } catch (Exception ignored) {
        }
        com.bytedance.crash.upload.f.getInstance().uploadGame(json);
    }

    public static JSONObject assemble(CrashType type, String name, String reason, String stackTrace) {
        JSONObject json = new JSONObject();
        try {
            json.put("crash_type", type.name());
            json.put("name", name);
            json.put("reason", reason);
            json.put("stack", stackTrace);
            json.put("tags", new JSONObject(tags));
            JSONObject custom = new JSONObject();
            for (AttachUserData data : userData) {
                Map<? extends String, ? extends String> map = data.getUserData(type);
                if (map != null) {
                    for (Map.Entry<? extends String, ? extends String> e : map.entrySet()) {
                        custom.put(e.getKey(), e.getValue());
                    }
                }
            }
            json.put("custom", custom);
            ICommonParams params = commonParams;
            if (params != null) {
                json.put("device_id", params.getDeviceId());
                Map<String, Object> common = params.getCommonParams();
                if (common != null) {
                    json.put("header", new JSONObject(common));
                }
            }
        } catch (Exception e) {
            Log.w("Npth", e);
        }
        return json;
    }

    private static String stackOf(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
