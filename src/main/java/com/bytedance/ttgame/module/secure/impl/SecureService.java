/*
 * Implements the secure module by forwarding each call to the GameProtectSdk for the app context,
 * looked up again on every call. Until that context exists, every method falls back. Getters
 * return an empty value or -1, setters do nothing, checks fail through their callbacks, and packet
 * uploads return an error. isEmulatorBackUp answers from the cache alone and never touches the
 * SDK.
 */
package com.bytedance.ttgame.module.secure.impl;

import android.content.Context;
import android.util.Base64;

import com.bytedance.gameprotect.GameProtectSdk;
import com.bytedance.gameprotect.IFrameCaptureCallBack;
import com.bytedance.ttgame.base.ErrorCode;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.core.applog.ApplogUtils;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureFrameCaptureCallBack;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.module.secure.api.common.SecureErrorCode;

import gsdk.impl.main.DEFAULT.ActivityTracker;
import timber.log.Timber;

/**
 * The secure module over the game-protect SDK. An emulator check's result is kept in the cache
 * (gsdk_cache_repo: is_emulator, emulator_type), where the crash and video upload modules read it,
 * and goes into the event log's headers.
 */
public class SecureService implements ISecureService {
    private static final String TAG = "gsdk_secure";
    private static final String CACHE_REPO = "gsdk_cache_repo";
    /**
     * Time limit in milliseconds used by the one-argument isFrameCapture.
     */
    private static final long FRAME_CAPTURE_OVER_TIME = 3000;

    public final ModuleApiMonitor moduleApiMonitor = new ModuleApiMonitor();

    /** The SDK, once the app has started; null before. */
    private GameProtectSdk sdk() {
        // Looked up on every call, so the SDK becomes reachable as soon as ModuleManager has an
        // app context.
        Context context = ModuleManager.INSTANCE.getAppContext();
        return context == null ? null : GameProtectSdk.getInstance(context);
    }

    @Override
    public boolean canShowVisitor() {
        GameProtectSdk sdk = sdk();
        // With no SDK this answers true, so the visitor login stays offered until the SDK can
        // decide.
        return sdk == null || sdk.canShowVisitor();
    }

    @Override
    public long emulatorJudgmentWaitTime() {
        // A constant of the SDK, available even before the app context exists.
        return GameProtectSdk.JUDGMENT_WAIT_MS;
    }

    @Override
    public String getEmulatorType() {
        GameProtectSdk sdk = sdk();
        return sdk == null ? "" : sdk.getEmulatorType();
    }

    @Override
    public byte[] getGPPacketData() {
        GameProtectSdk sdk = sdk();
        // A new empty array rather than null when the SDK is not reachable.
        return sdk == null ? new byte[0] : sdk.readPacket();
    }

    @Override
    public byte[] getGPPacketText() {
        GameProtectSdk sdk = sdk();
        return sdk == null ? new byte[0] : sdk.readPacketText();
    }

    @Override
    public int getIsEmulatorResult() {
        GameProtectSdk sdk = sdk();
        // -1 means no result. It is also the value isEmulatorBackUp treats as missing.
        return sdk == null ? -1 : sdk.getEmulatorResult();
    }

    @Override
    public String getPayEnv() {
        GameProtectSdk sdk = sdk();
        return sdk == null ? "" : sdk.getPayEnv();
    }

    @Override
    public void isEmulator(ISecureEmulatorCallback callback) {
        GameProtectSdk sdk = sdk();
        if (sdk == null) {
            callback.onFailure(new GSDKError(SecureErrorCode.CHECK_EMULATOR_FAILED, "the SDK has not started"));
            return;
        }
        int result;
        try {
            // Only RuntimeExceptions are caught. A failed check leaves the cache and log headers
            // unchanged.
            result = sdk.checkEmulator();
        } catch (RuntimeException e) {
            Timber.tag(TAG).e(e, "emulator check failed");
            callback.onFailure(new GSDKError(SecureErrorCode.CHECK_EMULATOR_FAILED, e.toString()));
            return;
        }
        // Read after the check, so the type belongs to this result.
        String type = sdk.getEmulatorType();
        ICacheService cache = ModuleManager.INSTANCE.getService(ICacheService.class);
        // Without a cache service, the result still reaches the log headers and the callback, but
        // isEmulatorBackUp will not find it.
        if (cache != null) {
            // Stored as decimal text, which isEmulatorBackUp accepts only when it is "0" or "1".
            cache.putString(CACHE_REPO, "is_emulator", String.valueOf(result));
            cache.putString(CACHE_REPO, "emulator_type", type);
        }
        ApplogUtils.updateCustomHeadersEmulator(result, type);
        callback.onSuccess(result, type);
    }

    @Override
    public void isEmulatorBackUp(ISecureEmulatorCallback callback) {
        ICacheService cache = ModuleManager.INSTANCE.getService(ICacheService.class);
        // A missing cache service and a missing entry both end as "-1".
        String result = cache == null ? "-1" : cache.getString(CACHE_REPO, "is_emulator", "-1");
        // Only the two definite answers pass. Any other stored text fails here before it can reach
        // parseInt.
        if ("0".equals(result) || "1".equals(result)) {
            // cache cannot be null here: a null cache yields "-1", which never passes the check
            // above.
            callback.onSuccess(Integer.parseInt(result), cache.getString(CACHE_REPO, "emulator_type", ""));
        } else {
            callback.onFailure(new GSDKError(SecureErrorCode.CHECK_EMULATOR_FAILED, "no emulator check made yet"));
        }
    }

    @Override
    public void isFrameCapture(ISecureFrameCaptureCallBack callBack) {
        isFrameCapture(callBack, FRAME_CAPTURE_OVER_TIME);
    }

    @Override
    public void isFrameCapture(ISecureFrameCaptureCallBack callBack, long overTime) {
        GameProtectSdk sdk = sdk();
        if (sdk == null) {
            // Frame-capture failures are reported as text, the error code followed by the reason,
            // not as a GSDKError.
            callBack.onFailure(SecureErrorCode.IS_FRAME_CAPTURE_FAILED + ": the SDK has not started");
            return;
        }
        // Targets whichever activity ActivityTracker has on top at call time. The SDK's answers
        // pass through unchanged, apart from the prefix on failure text.
        sdk.captureFrame(ActivityTracker.Companion.getTopActivity(), overTime, new IFrameCaptureCallBack() {
            @Override
            public void onSuccess(boolean isScreenCapture, String savePath) {
                callBack.onSuccess(isScreenCapture, savePath);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(SecureErrorCode.IS_FRAME_CAPTURE_FAILED + ": " + msg);
            }
        });
    }

    @Override
    public void reportRiskInfo(String riskInfo) {
        GameProtectSdk sdk = sdk();
        // Risk information given before the SDK is reachable is dropped, not queued; the setters
        // below behave the same way.
        if (sdk != null) {
            sdk.reportRisk(riskInfo);
        }
    }

    @Override
    public void setParams(String key, String value) {
        GameProtectSdk sdk = sdk();
        if (sdk != null) {
            sdk.setParam(key, value);
        }
    }

    @Override
    public void setPriority(int priority) {
        GameProtectSdk sdk = sdk();
        if (sdk != null) {
            sdk.setPriority(priority);
        }
    }

    @Override
    public void setUserInfo(int uidType, String uid, String openId) {
        GameProtectSdk sdk = sdk();
        if (sdk != null) {
            sdk.setUserInfo(uidType, uid, openId);
        }
    }

    @Override
    public GSDKError uploadPacketData(byte[] data) {
        GameProtectSdk sdk = sdk();
        if (sdk == null) {
            return new GSDKError(SecureErrorCode.INSTANCE_PACKET_ERROR, "the SDK has not started");
        }
        // Maps the SDK's packet result to a GSDKError. Any result not listed counts as unknown.
        switch (sdk.writePacket(data)) {
            case GameProtectSdk.PACKET_OK:
                return new GSDKError(ErrorCode.SUCCESS, "success");
            case GameProtectSdk.PACKET_TOO_LARGE:
                // The message quotes the SDK's own packet size limit.
                return new GSDKError(SecureErrorCode.MALLOC__PACKET_ERROR, "packet over " + GameProtectSdk.MAX_PACKET + " bytes");
            case GameProtectSdk.PACKET_WRITE_FAILED:
                return new GSDKError(SecureErrorCode.WRITE_PACKET_ERROR, "packet not written");
            default:
                return new GSDKError(SecureErrorCode.UNKNOWN_ERROR, "unknown packet result");
        }
    }

    @Override
    public GSDKError uploadPacketText(byte[] base64Data) {
        byte[] data;
        try {
            // Malformed input throws IllegalArgumentException. That becomes DECODE_BASE64_ERROR
            // before the SDK is touched.
            data = Base64.decode(base64Data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new GSDKError(SecureErrorCode.DECODE_BASE64_ERROR, "not Base64: " + e.getMessage());
        }
        // The decoded packet takes the same path as raw data, including the check that the SDK has
        // started.
        return uploadPacketData(data);
    }
}
