package com.bytedance.ttgame.rocketapi.account;

/** A login on a poor network: the user, and whether it came from this device's last login alone. */
public class PeerNetworkUserInfoResult extends UserInfoResult {
    public boolean isOffline;
}
