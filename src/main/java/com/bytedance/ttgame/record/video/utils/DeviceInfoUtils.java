/*
 * Answers GPU questions for the video recorder: whether Vulkan is available, what Vulkan feature
 * entries the device lists, and whether a GPU name is on a fixed list. On API 24 and later the
 * Vulkan check reads the package manager's system features. With a null context or an older API,
 * it falls back to a native check through Bridge.
 */
package com.bytedance.ttgame.record.video.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bytedance.ttgame.record.video.Bridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device info utils
 *
 */
public final class DeviceInfoUtils {

    private static final String LOG_TAG = "DeviceInfoUtils";

    /**
     * Matched by exact, case-sensitive string equality in isGpuWhitelisted, so a GPU name must
     * equal an entry character for character.
     */
    private static List<String> GPU_WHITELIST = Arrays.asList(
        "Mali-G76",
        "Mali-T860",
        "Adreno (TM) 506"
    );

    /**
     * Master switch for isGpuWhitelisted: while false, every name is rejected, including the
     * listed ones.
     */
    public static boolean gpuWhitelistEnabled = false;

    /**
     * check the vulkan lib
     *
     * @return whether vulkan is available
     */
    public static boolean isVulkanSupported(Context context) {
        if(context != null) {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return pm.hasSystemFeature("android.hardware.vulkan.version");
            }
        }
        // Reached with a null context or below API 24, where the native library check decides
        // instead.
        return Bridge.nativeCheckVulkanLib();
    }

    /**
     * Only logs the Vulkan level and version feature entries at debug level; the returned map
     * stays empty, also for a null context.
     */
    public static Map<String, String> getVulkanFeatures(Context context) {
        Map<String, String> result = new HashMap<>();
        if(context != null) {
            FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();
            for (FeatureInfo featureInfo : featureInfos) {
                if (featureInfo.name != null && featureInfo.name.equals("android.hardware.vulkan.level")) {
                    Log.d(LOG_TAG, "vulkan level:" + featureInfo.toString());
                }
                if (featureInfo.name != null && featureInfo.name.equals("android.hardware.vulkan.version")) {
                    Log.d(LOG_TAG, "vulkan version:" + featureInfo.toString());
                }
            }
            return result;
        }
        return result;
    }

    public static boolean isGpuWhitelisted(String gpuType) {
        if(!gpuWhitelistEnabled) {
            return false;
        }
        return GPU_WHITELIST.contains(gpuType);
    }
}
