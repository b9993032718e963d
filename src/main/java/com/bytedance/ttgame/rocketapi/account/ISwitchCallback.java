package com.bytedance.ttgame.rocketapi.account;

/** The result of switching accounts: the user switched to, or the error. */
public interface ISwitchCallback<T> extends IAccountCallback<T> {
}
