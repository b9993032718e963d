package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

/** The user's account code (an id to log in with) and whether it has a password. */
public class AccountCodeResult {
    public GSDKError gsdkError;
    public String accountCode;
    public boolean hasPassword;
}
