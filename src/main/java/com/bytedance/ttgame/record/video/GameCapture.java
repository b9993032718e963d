package com.bytedance.ttgame.record.video;

import android.content.Context;

import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.gamerecord.ulien.utils.IMonitor;
import com.bytedance.gamerecord.ulien.utils.MonitorManager;
import com.bytedance.ttgame.record.video.base.PreviewRender;
import com.bytedance.ttgame.record.video.utils.FpsMonitor;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.util.List;

import org.json.JSONObject;

/**
 * Singleton entry point. Static configuration is forwarded to Bridge and the other helpers.
 */
public abstract class GameCapture {
    private static final String TAG = "GameCapture";
    static protected GameCapture2 instance;
    private static String deviceId;
    private static JSONObject extraInfo;
    protected int engineType = 0;

    /**
     * Create GameCapture
     */
    public static synchronized GameCapture create(Context context) {
        if (context != null && instance == null) {
            if (deviceId == null || deviceId.length() == 0) {
                VideoLogger.warn(TAG, "deviceId is empty!");
            }
            instance = new GameCapture2(context, deviceId, extraInfo);
        }

        return instance;
    }

    // Set device id
    public static void setDeviceId(String deviceId) {
        // Only affects an instance created after this call.
        GameCapture.deviceId = deviceId;
    }

    public static void setExtraInfo(JSONObject jsonObject) {
        extraInfo = jsonObject;
    }

    public static void setMonitorImpl(IMonitor monitor) {
        MonitorManager.getInstance().setMonitor(monitor);
    }

    // Get GameCapture instance
    public static GameCapture getInstance() {
        // Returns null until create succeeds.
        return GameCapture.instance;
    }

    /**
     * Init library
     *
     * @param ignoringLib libs that need ignore
     */
    public static boolean init(List<String> ignoringLib) {
        return Bridge.init(false, ignoringLib);
    }

    /**
     * Init library
     * printHookDebug : print hook debug log
     *
     * @param ignoringLib libs that need ignore
     */
    public static boolean init(boolean printHookDebug, List<String> ignoringLib) {
        return Bridge.init(printHookDebug, ignoringLib);
    }

    /**
     * Add libs that need ignore
     *
     * @param ignoringLibs libs that need ignore
     */
    public static void addIgnoreLibs(List<String> ignoringLibs) {
        // Dropped unless init has already succeeded.
        Bridge.addIgnoreLibs(ignoringLibs);
    }

    /**
     * Optional, set the game engine type ahead of time.
     */
    public static void setInitGameType(GameEngineType ge) {
        Bridge.setInitGameType(ge);
    }


    // set init hook option passed to the native hook init
    public static void setInitHookOption(int initHookOption) {
        // Must be called before the first successful init, because the value is read only then.
        Bridge.setInitHookOption(initHookOption);
    }

    /**
     * Set the duration of game jank sections to be ignored.
     */
    public static void setGameJankIgnoreSectionTime(int time) {
        FpsMonitor.ignoredSectionDurationMs = time;
    }

    /**
     * Check if game can be captured
     */
    public static void checkGameSupported(final RecordTypeListener listener) {
        EventTracker.apiCall("checkGameSupported").log();
        Bridge.checkGameSupported(listener);
    }

    public int getEngineType() {
        return this.engineType;
    }

    public abstract void setStatisticsIntervalMs(long statisticsIntervalMs);

    public abstract void setGameTypeCallBack(GameTypeCallBack callBack);

    public abstract void start(RecordConfig2 config);

    public abstract void setPreviewRenderer(PreviewRender renderer);

    abstract void onFrameUpdate(GraphicsApi rendererType, int width, int height);

    public abstract boolean isCapturing();

    // Stop capture
    public abstract void stopCapture();

    // Release resources
    public abstract void release();

    public interface Listener {
        /**
         * Capture event, reference to UlienEvent
         */
        void onCaptureMessage(UlienEvent event);

        /**
         * Capture error, reference to UlienError
         */
        void onCaptureEvent(UlienError error);

        /**
         * Callback for the result of video/audio capturing.
         */
        void onCaptureResult(CaptureResult result);
    }
}
