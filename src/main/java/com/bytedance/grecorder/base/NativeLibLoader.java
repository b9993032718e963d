/*
 * Loads the native library byte_rec, through a caller-supplied CustomLoader when one is set and
 * through System.loadLibrary otherwise. Each failure is reported to FrameReporter with code 30000
 * and yields false. Both methods are synchronized on the class, so swapping the loader cannot
 * interleave with a load in progress.
 */
package com.bytedance.grecorder.base;

import com.bytedance.grecorder.base.api.CustomLoader;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.monitor.FrameReporter;

/**
 * 加载so库。支持用户自定义加载器加载。
 */
public class NativeLibLoader {

    private static volatile boolean loaded;
    private static volatile CustomLoader customLoader;

    /**
     * so库加载
     */
    public static synchronized boolean loadLibrary() {
        boolean success = false;
        if (customLoader != null) {
            // A custom loader signals failure by returning false; an exception it throws is not
            // caught here.
            success = customLoader.loadLibrary("byte_rec");
            if (!success) {
                FrameReporter.inst().reportOtherinfo(-1, 30000, "loadlibrary byte_rec with custom loader failed");
            }
            Logger2.d("lib_loader", "use custom loader");
        } else {
            try {
                System.loadLibrary("byte_rec");
                success = true;
            } catch (Throwable e) {
                e.printStackTrace();
                FrameReporter.inst().reportOtherinfo(-1, 30000, "loadlibrary byte_rec failed:" + e.getMessage());
            }
            Logger2.i("lib_loader", "use default loader");
        }
        return success;
    }

    /**
     * so库加载设置
     */
    public static synchronized void setsLibraryLoader(CustomLoader _customLoader) {
        customLoader = _customLoader;
    }

}
