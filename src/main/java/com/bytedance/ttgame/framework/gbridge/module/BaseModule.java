/*
 * Interface that every bridge module implements. getBridgeTunnel names the tunnel that
 * registerModule files its methods under, and GSON is one parser shared by all modules.
 */
package com.bytedance.ttgame.framework.gbridge.module;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge module: a set of GBridgeMethod methods that the engine reaches over the module's tunnel
 * once GBridgeManager.registerModule has it.
 */
public interface BaseModule {
    /** Reads the JSON texts the engine passes as parameters. */
    Gson GSON = new Gson();

    String getBridgeTunnel();

    /** Puts a value into an event's payload; a value JSON cannot hold is left out. */
    static void add(JSONObject json, String key, Object value) {
        // A JSONException is printed and swallowed, so callers need no try block.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
