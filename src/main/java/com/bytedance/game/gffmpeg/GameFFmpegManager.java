/*
 * Loads the FFmpeg native libraries, through an ILibraryLoader if one was set, otherwise by
 * loading only ffmpeg-cmd with System.loadLibrary. With a loader, all six libraries are attempted
 * in a fixed order even after a failure, since &= does not short-circuit, and the result is false
 * if any failed. FFmpegCmd's static block calls loadLibrary when that class initializes, so
 * setLibraryLoader must be called before FFmpegCmd is first used.
 */
package com.bytedance.game.gffmpeg;

import android.util.Log;

public class GameFFmpegManager {

    private static final String TAG = "GameFFmpegManager";

    private static volatile ILibraryLoader sLibraryLoader;
    private static volatile boolean sIsLibraryLoaded;

    public static synchronized boolean loadLibrary() {
        boolean loadSuccess = true;

        if (sLibraryLoader != null) {
            loadSuccess &= sLibraryLoader.loadLibrary("avutil");
            loadSuccess &= sLibraryLoader.loadLibrary("swresample");
            loadSuccess &= sLibraryLoader.loadLibrary("avcodec");
            loadSuccess &= sLibraryLoader.loadLibrary("avfilter");
            loadSuccess &= sLibraryLoader.loadLibrary("avformat");
            loadSuccess &= sLibraryLoader.loadLibrary("ffmpeg-cmd");

            if (!loadSuccess) {
                Log.e(TAG, "GameFFmpegManager ffmpeg-cmd with custom loader failed");
            }

            Log.d(TAG, "GameFFmpegManager use custom loader");
        } else {
            try {
                System.loadLibrary("ffmpeg-cmd");
            } catch (Throwable e) {
                loadSuccess = false;
                e.printStackTrace();
                Log.e(TAG, "loadlibrary ffmpeg-cmd failed:" + e.getMessage());
            }

            Log.d(TAG, "GameFFmpegManager use default loader");
        }

        return loadSuccess;
    }

    public static synchronized void setLibraryLoader(ILibraryLoader loader) {
        sLibraryLoader = loader;
    }

}
