/*
 * Connects the Java capture API to the native video library, which is loaded once under the name
 * in LIB_NAME. init must succeed before start can call nativeStart; while it has not,
 * startVideoRecord passes on the stored failure code instead. The engine type and hook option must
 * be set before the first successful init, because initVideoHook is the only place that reads
 * them. Several static flags are shared across calls: inited and init_status hold the init
 * outcome, and sStartVideoResult lets stop skip the native call when video never started. The
 * native layer reports game type and frame updates back through nativeGameTypeCallBack and
 * onFrameUpdate.
 */
package com.bytedance.ttgame.record.video;

import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.bytedance.gamerecord.ulien.utils.UlienReporter;
import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.ttgame.record.video.base.NativeLibLoader;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.util.List;

public final class Bridge {
    /**
     * Selects bits 4 to 7 of the value passed to onFrameUpdate, where the renderer type sits; the
     * low four bits carry the hook point.
     */
    static final int GAME_ENGINE_RENDERER_TYPE_MASK = 0xF0;

    public static final String LIB_NAME = "ulien_video";

    /**
     * Bit flags for the typeCode passed to stop. A typeCode of 3 therefore names both video and
     * audio.
     */
    public static final int FLAG_VIDEO = 1;
    public static final int FLAG_AUDIO = 1 << 1;

    // only called by GameCapture
    static void setInitGameType(GameEngineType ge) {
        // Only takes effect if called before the first successful init, because nativeInitHook
        // reads sInitEngineType there and nowhere else.
        Bridge.sInitEngineType = ge.code;
    }

    /**
     * Like the engine type, this is read only by initVideoHook, so a change made after a
     * successful init has no effect.
     */
    static void setInitHookOption(int initHookOption) {
        sInitHookOption = initHookOption;
    }

    public static int getInitHookOption() {
        return sInitHookOption;
    }

    /**
     * Returns true only when the stored or fresh init status is 0. Both failure codes, -104 and
     * -105, map to false.
     */
    static boolean init(boolean printHookDebug, List<String> ignoringLib) {
        return initVideoHook(printHookDebug, ignoringLib) == 0;
    }

    static void addIgnoreLibs(List<String> ignoringLibs) {
        // Names are forwarded only after a successful init; before that they are dropped, so they
        // must be passed to init instead.
        if (Bridge.inited && Bridge.init_status == 0) {
            if (ignoringLibs != null) {
                for (String ignoringLib : ignoringLibs) {
                    nativeAddIgnoreLib(ignoringLib);
                }
            }
        }
    }

    private static final String TAG = "Bridge";
    /**
     * Marked volatile because addIgnoreLibs reads it without taking the lock that initVideoHook
     * holds.
     */
    private static volatile boolean inited = false;
    private static int sInitEngineType = GameEngineType.NONE.code;
    private static int sInitHookOption = 0;

    /**
     * -100 means init was never attempted, -104 means the library failed to load, -105 means the
     * native hook init failed, and 0 means success.
     */
    private static int init_status = -100;

    /**
     * Each flag records whether that media type started, so stop calls native code only after a
     * successful start.
     */
    private static boolean sStartVideoResult = false;
    private static boolean sStartAudioResult = false;

    private static synchronized int initVideoHook(boolean printHookDebug, List<String> ignoringLib) {
        // A failed attempt resets inited, so this early return is reached only after a success.
        // Later calls return 0 without reloading the library.
        if (Bridge.inited) {
            return init_status;
        }
        Bridge.inited = true;

        // On a load failure nativeInitHook is never called, and inited is reset so a later init
        // can retry.
        if (!NativeLibLoader.loadLibrary(LIB_NAME)) {
            Bridge.init_status = -104;
            Bridge.inited = false;
        } else {
            // A non-zero native status is replaced by -105, so the raw native code appears only in
            // the error log.
            int status = Bridge.nativeInitHook(sInitEngineType, printHookDebug, sInitHookOption);
            if (status == 0) {
                Bridge.init_status = 0;
                if (ignoringLib != null) {
                    for (String lib : ignoringLib) {
                        Bridge.nativeAddIgnoreLib(lib);
                    }
                }
            } else {
                Bridge.init_status = -105;
                Bridge.inited = false;
                VideoLogger.error(TAG, "ByteHook init fail, status code: " + status);
            }
        }

        return init_status;
    }

    static boolean start(RecordConfig2 config) {
        RecordType mediaType = config.getMediaType();
        // NONE is rejected by throwing, so no start event is reported for it.
        if (mediaType == RecordType.NONE) {
            throw new IllegalStateException("Don't start with MediaType[ENGINE_NULL]");
        }

        int resultVideo = 0;
        // Native start runs only for ALL and VIDEO. For AUDIO, resultVideo stays 0 and is reported
        // as the video result.
        if (mediaType == RecordType.ALL || mediaType == RecordType.VIDEO) {
            // start video record
            resultVideo = startVideoRecord();
            sStartVideoResult = resultVideo == 0;
        }

        boolean result;
        // ALL needs both per-type flags to be true. AUDIO and VIDEO each read only their own flag.
        if (mediaType == RecordType.ALL) {
            result = sStartVideoResult && sStartAudioResult;
        } else if (mediaType == RecordType.AUDIO) {
            result = sStartAudioResult;
        } else {
            result = sStartVideoResult;
        }

        int resultCode = result ? 0 : -1;
        EventTracker.monitorEvent("ulien_start_capture")
                .put("media_type", mediaType.toString())
                .put("encode_quality", config.getEncodeQuality().toString())
                .put("result", resultCode)
                .put("video", resultVideo)
                .report();

        return result;
    }

    private static int startVideoRecord() {
        // When init has not succeeded, native start is skipped and the init code itself becomes
        // the result. For example, -104 is both reported and passed to UlienError.fromCode.
        int ret = Bridge.init_status;
        if (Bridge.init_status == 0) {
            ret = Bridge.nativeStart();
        }

        EventTracker.internalCall("startVideoRecordResult").put("result", ret)
                .log();

        EventTracker.monitorEvent("ulien_native_start").put("result", ret)
                .report();

        // Only failures go to UlienReporter; a result of 0 is only tracked.
        if (ret != 0) {
            UlienReporter.instance().report(UlienError.fromCode(ret));
        }

        return ret;
    }

    static native int nativeStart();

    public static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return Bridge.nativeEglSwapBuffers(display, surface);
    }

    private static native boolean nativeEglSwapBuffers(EGLDisplay display, EGLSurface surface);

    static void stop(int typeCode) {
        // Tests the video bit. For example, typeCode 2 (audio only) leaves video running, while 1
        // or 3 stop it.
        if (sStartVideoResult && (typeCode & Bridge.FLAG_VIDEO) != 0) {
            Bridge.stopVideoRecord();
            // Clearing the flag turns a second stop into a no-op instead of another nativeStop
            // call.
            sStartVideoResult = false;
        }
    }

    private static void stopVideoRecord() {
        Bridge.nativeStop();
        EventTracker.monitorEvent("ulien_native_stop").report();
    }

    static native int nativeStop();

    static native int nativeInitHook(int engineType, boolean printHookDebug, int initHookOption);

    static native void nativeAddIgnoreLib(String ignoredLib);


    static void checkGameSupported(RecordTypeListener listener) {
        // A native code of 0 means video capture is supported; any other value is only logged and
        // tracked.
        int videoErrorCode = Bridge.native_supportVideoCapture();
        boolean audio = false;
        VideoLogger.error(TAG, "checkGameSupported: video error code: "
                + videoErrorCode + ", audio=" + audio);
        EventTracker.monitorEvent("ulien_check_game_supported")
                .put("video", videoErrorCode)
                .put("audio", audio)
                .report();
        if (listener != null) {
            // The listener receives VIDEO when supported and NONE otherwise. With a null listener
            // the result is only tracked.
            boolean video = videoErrorCode == 0;
            EventTracker.callback("checkGameSupportedResult")
                    .put("video", video)
                    .put("audio", audio)
                    .log();

            if (video) {
                listener.onTypeChanged(RecordType.VIDEO);
            } else {
                listener.onTypeChanged(RecordType.NONE);
            }
        }
    }

    static int checkVideoCaptureStatus() {
        return Bridge.native_supportVideoCapture();
    }

    private static native int native_supportVideoCapture();

    static native void nativeCheckGameRendererType(GameTypeCallBack callBack);

    public static native boolean nativeCheckVulkanLib();

    static void nativeGameTypeCallBack(Object callBack, int engineTypeCode, int rendererTypeCode) {
        // The callback arrives untyped and is cast here, so anything other than a GameTypeCallBack
        // would throw ClassCastException.
        GameTypeCallBack cb = (GameTypeCallBack) callBack;
        GameEngineType engineType;
        if (engineTypeCode == GameEngineType.UNITY.code) {
            engineType = GameEngineType.UNITY;
        } else if (engineTypeCode == GameEngineType.COCOS2DX.code) {
            engineType = GameEngineType.COCOS2DX;
        } else if (engineTypeCode == GameEngineType.COCOS2DCPP.code) {
            engineType = GameEngineType.COCOS2DCPP;
        } else if (engineTypeCode == GameEngineType.COCOS2DJS.code) {
            engineType = GameEngineType.COCOS2DJS;
        } else if (engineTypeCode == GameEngineType.UE4.code) {
            engineType = GameEngineType.UE4;
        } else if (engineTypeCode == GameEngineType.GDX.code) {
            engineType = GameEngineType.GDX;
        } else if (engineTypeCode == GameEngineType.LAYAAIR.code) {
            engineType = GameEngineType.LAYAAIR;
        } else if (engineTypeCode == GameEngineType.ANDROID_RUNTIME.code) {
            engineType = GameEngineType.ANDROID_RUNTIME;
        } else if (engineTypeCode == GameEngineType.COCOS2DLUA.code) {
            engineType = GameEngineType.COCOS2DLUA;
        } else if (engineTypeCode == GameEngineType.GODAT.code) {
            engineType = GameEngineType.GODAT;
        } else if (engineTypeCode == GameEngineType.OTHER.code) {
            engineType = GameEngineType.OTHER;
        } else {
            // Any engine code that matches none of the constants above falls back to NONE rather
            // than failing.
            engineType = GameEngineType.NONE;
        }

        GraphicsApi rendererType;
        if (rendererTypeCode == GraphicsApi.GLES.code) {
            rendererType = GraphicsApi.GLES;
        } else if (rendererTypeCode == GraphicsApi.VULKAN.code) {
            rendererType = GraphicsApi.VULKAN;
        } else {
            // Renderer codes other than GLES and VULKAN become NONE. The result is logged even
            // when cb is null.
            rendererType = GraphicsApi.NONE;
        }
        EventTracker.callback("onGameTypeResult")
                .put("game_engine", engineType.displayName)
                .put("game_renderer", rendererType.label)
                .log();
        if (cb != null) {
            cb.onGameType(engineType, rendererType);
        }
    }

    static void onFrameUpdate(int encodeValue, int width, int height) {
        GameCapture gf = GameCapture.getInstance();

        // bits 4-7 hold the renderer type, bits 0-3 the hook point
        int typeCode = encodeValue & Bridge.GAME_ENGINE_RENDERER_TYPE_MASK;
        // For example, encodeValue 0x21 gives typeCode (0x21 & 0xF0) >> 4 = 2 and hookValue 0x21 &
        // 0xF = 1.
        typeCode = typeCode >> 4;

        final int hookValue = encodeValue & 0xF;

        if (gf != null) {
            // Frames are dropped when there is no GameCapture instance or the renderer type is
            // NONE.
            if (typeCode == GraphicsApi.NONE.code) {
                return;
            }

            GraphicsApi graphicsApi;
            if (typeCode == GraphicsApi.GLES.code) {
                graphicsApi = GraphicsApi.GLES;
            } else {
                // Any code other than GLES and NONE is treated as VULKAN here. Unlike
                // nativeGameTypeCallBack, there is no fallback to NONE.
                graphicsApi = GraphicsApi.VULKAN;
            }

            // The hook point is written onto the shared enum constant just before it is forwarded,
            // so it holds the value from the most recent frame.
            graphicsApi.hookPoint = hookValue;
            gf.onFrameUpdate(graphicsApi, width, height);
        }
    }
}
