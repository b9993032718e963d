/*
 * Called on the main thread with one of NetWorkStatusQuery's three codes.
 */
package com.jn.deviceinfo.info;

/**
 * Told of each connectivity change, with the status GetNetworkStatus gives.
 */
public interface NetworkStatusListener {
    void OnNetworkStatusChanged(int status);
}
