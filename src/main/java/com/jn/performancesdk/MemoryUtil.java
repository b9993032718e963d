/*
 * Collects memory figures for the app's own process and returns them as JSON strings, or an empty
 * string when a figure set is unavailable. All three report methods share the static memoryInfo
 * object. GetAndroidMemory fills it through Debug, while GetAndroidMemoryStatesByPid replaces it
 * with the record returned by ActivityManager, so later fills write into that record.
 * getCurrentActivity supplies the Context that the ActivityManager path needs by reading the
 * framework's activity table through reflection.
 */
package com.jn.performancesdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryUtil {
    /**
     * Shared by all three report methods: each call overwrites its contents, and
     * GetAndroidMemoryStatesByPid may replace the instance itself.
     */
    static Debug.MemoryInfo memoryInfo=new Debug.MemoryInfo();

    // Finds the first non-paused activity through ActivityThread reflection
    public  static Activity getCurrentActivity() {
        // Returns null when the map is empty, when every record is paused, or when any of the
        // caught reflection lookups fails; among several unpaused records, the map's iteration
        // order decides which is returned.
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, hence the null receiver passed to invoke.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // Only the map's values, the activity records, are walked; its keys are never read.
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String GetAndroidMemory(){
        JSONObject jsonObject = new JSONObject();

        try {
            // Fills the shared object in place; Debug.MemoryInfo reports these sizes in kilobytes.
            android.os.Debug.getMemoryInfo(memoryInfo);
            jsonObject.put("totalPss", memoryInfo.getTotalPss());
            // These three getters exist only from API 19, so older devices omit the keys instead
            // of failing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jsonObject.put("totalPrivateClean", memoryInfo.getTotalPrivateClean());
                jsonObject.put("totalSharedClean", memoryInfo.getTotalSharedClean());
                jsonObject.put("totalSwappablePss", memoryInfo.getTotalSwappablePss());
            }
            jsonObject.put("totalPrivateDirty", memoryInfo.getTotalPrivateDirty());
            jsonObject.put("totalSharedDirty", memoryInfo.getTotalSharedDirty());
            jsonObject.put("nativePss", memoryInfo.nativePss);
            jsonObject.put("nativePrivateDirty", memoryInfo.nativePrivateDirty);
            jsonObject.put("nativeSharedDirty", memoryInfo.nativeSharedDirty);
            jsonObject.put("dalvikPss", memoryInfo.dalvikPss);
            jsonObject.put("dalvikPrivateDirty", memoryInfo.dalvikPrivateDirty);
            jsonObject.put("dalvikSharedDirty", memoryInfo.dalvikSharedDirty);
            jsonObject.put("otherPss", memoryInfo.otherPss);
            jsonObject.put("otherPrivateDirty", memoryInfo.otherPrivateDirty);
            jsonObject.put("otherSharedDirty", memoryInfo.otherSharedDirty);
        } catch (JSONException e) {
            // On a JSONException the keys put so far are still returned by the toString below.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String GetAndroidMemoryStates(){
        // Its result is discarded; the lasting effect is that it may replace the shared memoryInfo
        // instance, which the next line then refills from Debug.
        GetAndroidMemoryStatesByPid();
        Map<String, String> info = null;
        android.os.Debug.getMemoryInfo(memoryInfo);
        // getMemoryStats exists only from API 23; below that, info stays null and the method
        // returns an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            info = memoryInfo.getMemoryStats();
        }
        if(info!=null){
            // Each map entry becomes one string-valued JSON key.
            JSONObject jsonObject = new JSONObject(info);
            return jsonObject.toString();
        }
        return "";
    }

    public static String GetAndroidMemoryStatesByPid(){
        int mPid = android.os.Process.myPid();
        Log.d("MemoryUtil","GetAndroidMemoryStatesByPid: "+mPid);
        // The Activity is used only for its application Context; with no unpaused activity found,
        // the method returns an empty string.
        if(getCurrentActivity()==null){
            Log.d("MemoryUtil","getCurrentActivity is Null");
            return "";
        }
        // Runs the reflection lookup a second time instead of reusing the result checked above.
        Context context = getCurrentActivity().getApplicationContext();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager==null){
            Log.d("MemoryUtil","ActivityManager is Null");
            return "";
        }
        int[] mPids = new int[]{mPid};

        Map<String, String> info = null;
        // One pid in, one record expected back; a null or empty array ends the method with an
        // empty string.
        Debug.MemoryInfo[] myMemoryInfo = activityManager.getProcessMemoryInfo(mPids);
        if(myMemoryInfo!=null&&myMemoryInfo.length>=1){
            Log.d("MemoryUtil","Debug.MemoryInfo Length is "+myMemoryInfo.length );
            // Replaces the shared instance, so later GetAndroidMemory calls fill this record.
            memoryInfo = myMemoryInfo[0];
        }else{
            Log.d("MemoryUtil","Debug.MemoryInfo is Null" );
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            info = memoryInfo.getMemoryStats();
        }
        if(info!=null){
            JSONObject jsonObject = new JSONObject(info);
            Log.d("MemoryUtil","GetAndroidMemoryStatesByPid: "+jsonObject.toString());
            return jsonObject.toString();
        }
        return "";
    }
}
