package com.bytedance.ttgame.rocketapi.account;

/** The logged-in user as the bsdk account system names it. */
public interface BsdkUserInfoContext {
    String getUserType();

    String getUserId();
}
