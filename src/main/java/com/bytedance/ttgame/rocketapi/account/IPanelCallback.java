package com.bytedance.ttgame.rocketapi.account;

/** Its members come with the account module. */
public interface IPanelCallback {
}
