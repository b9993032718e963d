/*
 * Carries an async call's tunnel and callback id from GBridgeManager.call to the module method.
 * Each callBackResult wraps the map in a JSONObject and sends one message through sendCallback.
 */
package com.bytedance.ttgame.framework.gbridge;

import java.util.Map;

import org.json.JSONObject;

/**
 * One asynchronous bridge call, as its module method gets it: callBackResult sends the answer to
 * the engine, marked with the call's callback id, over the call's tunnel.
 */
public class GBridgeContext {
    private final String tunnel;
    private final String callbackId;

    GBridgeContext(String tunnel, String callbackId) {
        this.tunnel = tunnel;
        this.callbackId = callbackId;
    }

    public void callBackResult(Map<String, Object> result) {
        GBridgeManager.sendCallback(tunnel, callbackId, new JSONObject(result));
    }
}
