/*
 * Reports total device RAM from /proc/meminfo and this process's memory breakdown through
 * ActivityManager, and forces a full garbage collection. The breakdown is returned as a JSON
 * string, so every stat key the platform reports reaches the caller without a fixed schema.
 */
package com.bytedance.frameworks.gpm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONObject;

/**
 * Device RAM and this process's memory.
 */
public class RAMUtil {
    /** MemTotal of /proc/meminfo in MB, or 0 when it can't be read. */
    public static int getRAMSize() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Keeps only the digits of e.g. "MemTotal:  3817236 kB", which gives 3817236
                    // kB; dividing by 1024 gives 3727 MB.
                    return (int) (Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024);
                }
            }
        } catch (Exception e) {
            // unreadable
        }
        return 0;
    }

    /**
     * This process's memory stats (kB) as a JSON object, e.g. {"summary.total-pss":"51234",...};
     * "" without a context or figures.
     */
    public static String getMemoryUsage(Context context) {
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for this pid alone, so the array holds at most one entry.
        Debug.MemoryInfo[] infos = am == null ? null : am.getProcessMemoryInfo(new int[]{Process.myPid()});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return "";
        }
        // getMemoryStats maps stat names to string values, and JSONObject turns that map into one
        // object.
        return new JSONObject(infos[0].getMemoryStats()).toString();
    }

    /** Collects garbage, runs pending finalizers, then collects what they freed. */
    public static void gcAndFinalize() {
        Runtime.getRuntime().gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
    }
}
