/*
 * fromJson is the only method that fills the fields. It reads each one from a fixed key and falls
 * back to null for strings, 0 for numbers and false for flags, so a config with no keys gives all
 * defaults rather than an error. An object built with new has every field at its default and an
 * empty rawConfig.
 */
package com.bytedance.ttgame.core;

import org.json.JSONObject;

/**
 * The game's SDK settings, read from the JSON config that the game ships in its assets. Keys the
 * fields do not name stay readable through rawConfig.
 */
public class SdkConfig {
    public String appId;
    public String appName;
    public String channel;
    public String channel_data;
    public String packageName;
    public String downloadSource;
    public int updateVersionCode;
    public boolean mIsDebug;
    public boolean mIsSandBox;
    public boolean mIsBoe;
    public long gaidGetTimeout;
    public boolean deviceRegisterOptimization;
    public int deviceRegisterRetryCount;
    /** The server region; 20 is the US-East (VA) one. */
    public int serverRegion;
    public JSONObject rawConfig = new JSONObject();
    /**
     * Private with only a getter, so fromJson is the only place that sets it.
     */
    private String channelOp;

    public String getChannelOp() {
        return channelOp;
    }

    public static SdkConfig fromJson(JSONObject json) {
        SdkConfig config = new SdkConfig();
        // Keeps the very object passed in rather than a copy, so later edits to that object show
        // in rawConfig.
        config.rawConfig = json;
        // For example, {"app_id":"1","sandbox":true} gives appId "1", mIsSandBox true, channel
        // null and updateVersionCode 0.
        config.appId = json.optString("app_id", null);
        config.appName = json.optString("app_name", null);
        config.channel = json.optString("channel", null);
        config.channel_data = json.optString("channel_data", null);
        config.packageName = json.optString("package_name", null);
        config.downloadSource = json.optString("download_source", null);
        config.updateVersionCode = json.optInt("update_version_code", 0);
        config.mIsDebug = json.optBoolean("debug", false);
        config.mIsSandBox = json.optBoolean("sandbox", false);
        config.mIsBoe = json.optBoolean("boe", false);
        config.gaidGetTimeout = json.optLong("gaid_timeout", 0L);
        config.deviceRegisterOptimization = json.optBoolean("device_register_optimization", false);
        config.deviceRegisterRetryCount = json.optInt("device_register_retry_count", 0);
        config.channelOp = json.optString("channel_op", null);
        config.serverRegion = json.optInt("server_region", 0);
        return config;
    }
}
