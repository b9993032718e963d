/*
 * Holds the SDK version strings and the state of the current login as getter and setter pairs that
 * the modules share through one service. The login state covers the login id, the user id, the
 * unique ids, the access and tt tokens, the login way, the UI flag and whether a login is running.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/**
 * Versions of the SDK and the state of the logged-in user, shared by the modules.
 */
public interface IGameSdkConfigService extends IModuleApi {
    void init(Context context);

    String getSdkVersion();

    String getGlobalSdkVersion();

    String getGMPatchVersion();

    String getLoginId();

    void setLoginId(String loginId);

    long getsUserId();

    String getUniqueId();

    void setUniqueId(String uniqueId);

    String getsUniqueIdLast();

    String getAccessToken();

    void setAccessToken(String accessToken);

    String getServerId();

    String getRoleId();

    int getUiFlag();

    void setUiFlag(int uiFlag);

    boolean isLogining();

    String getLoginWay();

    void setLoginWay(String loginWay);

    String getAdid();

    String getAppsFlyerUID();

    /** Starts a new login attempt under a new login id. */
    void setLoginId();

    void setsUserId(long userId);

    /** The logged-in user's token on the BSDK server. */
    String getTtToken();

    void setTtToken(String ttToken);

    void setLogining(boolean logining);
}
