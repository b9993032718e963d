/*
 * Reports this process's memory usage as a JSON string. GetActivityManager reaches the engine's
 * current activity by reflection on com.unity3d.player.UnityPlayer.currentActivity and caches its
 * ActivityManager in a static field. GetAndroidMemoryStatesByPid asks that manager for the memory
 * info of this process only, needs API 23 or later for getMemoryStats, and copies selected summary
 * statistics under short keys. It returns null whenever the manager, the info array or the API
 * level is missing.
 */
package com.jn.psssdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryUtil {
    static ActivityManager unityActivityMgr = null;

    static public ActivityManager GetActivityManager() {
        // Only a non-null manager is cached; while the activity is still null, every call repeats
        // the reflection.
        if (unityActivityMgr != null) {
            return unityActivityMgr;
        }

        try {
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");

            Field field = cls.getField("currentActivity");
            // currentActivity is a static field, so the argument passed to get is ignored.
            Activity activityUnity = (Activity) field.get(cls);
            if (activityUnity != null) {
                unityActivityMgr = (ActivityManager)
                        activityUnity.getApplicationContext()
                                .getSystemService(Context.ACTIVITY_SERVICE);
                if (unityActivityMgr == null) {
                    Log.e("MemoryUtil", "unityActivityMgr: null!");
                }
            } else {
                Log.e("MemoryUtil", "GetUnityActivity: null!");

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 其他异常一律忽略，返回当前缓存的结果
        }

        return unityActivityMgr;
    }

    /**
     * A one-element array reused on every call, filled with the current pid just before use.
     */
    static int[] pids = new int[1];

    static int[] GetPids() {
        pids[0] = android.os.Process.myPid();
        return pids;
    }

    static public String GetAndroidMemoryStatesByPid() {
        Log.d("MemoryUtil", "GetAndroidMemoryStatesByPid: " + android.os.Process.myPid());

        ActivityManager activityMgr = GetActivityManager();

        if (activityMgr == null) {
            Log.e("MemoryUtil", "unityActivityMgr: null!");
            return null;
        }

        Debug.MemoryInfo[] aMI = activityMgr.getProcessMemoryInfo(GetPids());
        if (aMI == null || aMI.length < 1) {
            Log.d("MemoryUtil", "ativityMgr.getProcessMemoryInfo: null!");
            return null;
        }

        int VER_CODES = Build.VERSION.SDK_INT;
        // getMemoryStats exists only from API 23 (M), so older devices get null.
        if (VER_CODES < Build.VERSION_CODES.M) {
            Log.d("MemoryUtil", "android.os.Build.VERSION_CODES too Low!");
            return null;
        }

        // The values are strings in kilobytes; a missing key gives null, and org.json's put with a
        // null value leaves that key out of the result.
        Map<String, String> stateList = aMI[0].getMemoryStats();

        JSONObject memoryMap = new JSONObject();
        try {
            memoryMap.put("javaHeap", stateList.get("summary.java-heap"));
            memoryMap.put("nativeHeap", stateList.get("summary.native-heap"));
            memoryMap.put("code", stateList.get("summary.code"));
            memoryMap.put("stack", stateList.get("summary.stack"));
            memoryMap.put("graphics", stateList.get("summary.graphics"));
            memoryMap.put("privateOther", stateList.get("summary.private-other"));
            memoryMap.put("system", stateList.get("summary.system"));

            memoryMap.put("totalPss", stateList.get("summary.total-pss"));
            memoryMap.put("totalSwap", stateList.get("summary.total-swap"));

            // Sum of private dirty and private clean pages in kilobytes, stored as a number. For
            // example, 40000 + 5000 gives 45000, while every other field stays a string.
            memoryMap.put("totalUss", aMI[0].getTotalPrivateDirty() + aMI[0].getTotalPrivateClean());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("MemoryUtil", "GetAndroidMemoryStatesByPid: " + memoryMap.toString());

        return memoryMap.toString();
    }
}
