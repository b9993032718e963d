package com.bytedance.android.bytehook;

/**
 * Stand-in for the maker's PLT hook library (ByteHook), as AudioHook calls it. The hook engine is
 * native; init loads its library "bytehook" and reports 0 when it loaded, 1 when it is missing.
 */
public class ByteHook {
    private static boolean debug;
    private static int initStatus = -1;

    public static synchronized int init() {
        if (initStatus < 0) {
            try {
                System.loadLibrary("bytehook");
                initStatus = 0;
            } catch (Throwable t) {
                initStatus = 1;
            }
        }
        return initStatus;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }
}
