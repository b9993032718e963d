/*
 * Declares everything the monitor takes from its host in one object: on/off switches for FPS, CPU,
 * memory and thread sampling, sampling intervals for the last three, identity values, and three
 * callbacks that receive reports, scene start and end events, and tagged log lines at debug, error
 * and warning levels.
 */
package com.bytedance.frameworks.gpm;

/**
 * What the host hands to GPMMonitor.init: which monitors run and how often, the app id and
 * region, and where reports, scene changes and log lines go.
 */
public interface GPMConfig {
    /** Region of the app's servers; native code gets its ordinal (0 CN, 1 SG, 2 US). */
    enum Region {
        CN, SG, US
    }

    interface Uploader {
        void upload(String scene, String log);
    }

    interface SceneNotifier {
        void notifySceneStart(String scene, String cState);

        void notifySceneEnd(String scene, String cState);
    }

    interface Logger {
        void d(String tag, String msg);

        void e(String tag, String msg);

        void w(String tag, String msg);
    }

    boolean getFPSSwitch();

    boolean getCPUSwitch();

    boolean getMemorySwitch();

    boolean getThreadSwitch();

    /**
     * Only CPU, memory and thread sampling have an interval; FPS has a switch alone.
     */
    int getCpuInterval();

    int getMemoryInterval();

    int getThreadInterval();

    int getAID();

    Region getRegion();

    boolean isTest();

    Uploader getUploader();

    SceneNotifier getSceneNotifier();

    Logger getLogger();
}
