/*
 * Module API a game uses to reach the protect SDK. It offers synchronous getters for check results
 * and packets, and callback-based emulator and frame-capture checks. It also has setters that pass
 * user, priority and parameter data through. Packets move in both directions as raw bytes or as
 * Base64 text.
 */
package com.bytedance.ttgame.module.secure.api;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/**
 * The secure module: the game-protect SDK's device checks (emulator, frame capture), its risk
 * reports, and the packets it exchanges with the game's server through the game.
 */
public interface ISecureService extends IModuleApi {
    /** Whether the guest (visitor) login may be offered on this device. */
    boolean canShowVisitor();

    /** How long, in milliseconds, the game should wait for an emulator check. */
    long emulatorJudgmentWaitTime();

    /** What gave the emulator away in the last check, "" when none did. */
    String getEmulatorType();

    /** The next packet the SDK has for the game's server, or an empty array. */
    byte[] getGPPacketData();

    /** As getGPPacketData, Base64-encoded. */
    byte[] getGPPacketText();

    /** The last check's result: 1 emulator, 0 device, -1 not checked yet. */
    int getIsEmulatorResult();

    /** The environment a pay request carries for the pay server's risk check (JSON). */
    String getPayEnv();

    /**
     * Makes a fresh emulator check; the answer arrives only through the callback.
     */
    void isEmulator(ISecureEmulatorCallback callback);

    /** The result kept by an earlier check (of this run or a former one), without checking again. */
    void isEmulatorBackUp(ISecureEmulatorCallback callback);

    /**
     * Frame-capture check with the default time limit instead of one chosen by the caller.
     */
    void isFrameCapture(ISecureFrameCaptureCallBack callBack);

    /** As isFrameCapture, failing when the frame is not captured within overTime milliseconds. */
    void isFrameCapture(ISecureFrameCaptureCallBack callBack, long overTime);

    /** Hands the game's own risk information to the SDK, which reports it in its next packet. */
    void reportRiskInfo(String riskInfo);

    void setParams(String key, String value);

    void setPriority(int priority);

    void setUserInfo(int uidType, String uid, String openId);

    /** Hands a packet from the game's server to the SDK. */
    GSDKError uploadPacketData(byte[] data);

    /** As uploadPacketData, the packet Base64-encoded. */
    GSDKError uploadPacketText(byte[] base64Data);
}
