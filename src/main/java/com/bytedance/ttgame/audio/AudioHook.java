/*
 * Gates and starts native audio capture. init checks the device, sets up ByteHook, loads the JNI
 * library and installs the capture hook through NativeHacker, caching the result in shared static
 * state. startRecord and stopRecord then switch capture on or off and keep NativeHacker's callback
 * list in step. Logging and monitoring sinks are passed through to AudioLog and
 * AudioMonitorManager.
 */
package com.bytedance.ttgame.audio;

import android.os.Build;

import com.bytedance.android.bytehook.ByteHook;

import java.util.ArrayList;
import java.util.List;

public class AudioHook {
    private static final String TAG = "AudioHook";
    /**
     * isSupportDevice refuses any device whose Build.MODEL exactly equals one of these entries.
     */
    private static List<String> blackListModels = new ArrayList<>();
    static {
        blackListModels.add("SM-J111F");
        blackListModels.add("SM-J500FN");
        blackListModels.add("SM-G532F");
        blackListModels.add("SM-G532M");
        blackListModels.add("SM-G530H");
    }

    private static boolean inited = false;
    private static boolean debug = false;
    /**
     * Stays 0 unless a step in init fails, and then holds that step's code.
     */
    private static int initStatus;

    /**
     * 设备黑名单判定
     */
    public static boolean isSupportDevice(){
        if (blackListModels.contains(Build.MODEL)) {
            AudioLog.w("model:" + Build.MODEL + " in black list");
            return false;
        }
        if (Build.VERSION.SDK_INT < 18) {
            AudioLog.w("sdk version:" + Build.VERSION.SDK_INT + " < 18");
            return false;
        }
        // This is a substring test, so any ABI containing "x86", such as x86_64, is refused.
        if (Build.CPU_ABI != null && Build.CPU_ABI.contains("x86")) {
            AudioLog.w("architecture no supported:" + Build.CPU_ABI);
            return false;
        }
        return true;
    }

    /**
     * bytehook init
     */
    public static int init() {
        // This runs before the inited check, so an unsupported device gets -100 on every call and
        // nothing is set up.
        if (!isSupportDevice()) {
            return -100;
        }

        // Later calls return the cached status without retrying, even when the first attempt
        // failed.
        if (inited) {
            return initStatus;
        }
        inited = true;

        int status = ByteHook.init();
        ByteHook.setDebug(debug);
        // A ByteHook failure is only recorded; loading the library and hooking still go ahead, and
        // a later failure overwrites this code with 1000 or 1100.
        if (status != 0) {

            AudioLog.e("hook init FAILED, status:" + status);
            initStatus = status;
        }
        try {
            System.loadLibrary("ulien_audio_jni");
        } catch (Throwable t) {
            t.printStackTrace();
            initStatus = 1000;
        }
        try {
            NativeHacker.hook();
        } catch (Throwable t) {
            t.printStackTrace();
            initStatus = 1100;
        }
        // Calling setDebug before init only stores the flag, so the flag is reapplied here once
        // the native side is ready.
        if (initStatus == 0){
            setDebug(debug);
        }
        return initStatus;
    }
    public static boolean isDebug() {
        return debug;
    }
    public static void setLogger(AudioLog.AudioLogger logger) {
        AudioLog.setLogger(logger);
    }
    public static void setMonitor(AudioMonitor monitor) {
        AudioMonitorManager.setMonitor(monitor);
    }
    public static void setDebug(boolean value) {
        debug = value;
        if (!inited) return;
        int logLevel = debug ? 3 : 4;
        try {
            NativeHacker.setLogLevel(logLevel);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Removes the native capture hook.
     */
    public static void unhook(){
        try {
            NativeHacker.unhook();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static boolean isSupportAudioCapture() {
        return NativeHacker.native_supportAudioCapture();
    }

    public static synchronized int startRecord(AudioCallback callback) {
        try {
            int result = NativeHacker.changeState(1);
            AudioLog.d(TAG, "startRecord: " + "result=" + result);
            // The callback is registered only when native capture switched on and returned 0; any
            // thrown error makes this return -1.
            if (result == 0) {
                NativeHacker.registerCallback(callback);
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }
    public static synchronized boolean stopRecord(AudioCallback callback) {
        try {
            boolean result = NativeHacker.unregisterCallback(callback);
            // Capture is switched off only when the list is empty, and entries whose callback was
            // garbage-collected still count toward the size.
            if (NativeHacker.getAudioCallbackListSize() == 0)
            {
                NativeHacker.changeState(2);
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
