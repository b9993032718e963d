package com.bytedance.ttgame.framework.gbridge;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the maker's game bridge (GBridge), which carries the SDK's events to the game
 * engine: each event is kept, in order, as {tunnel, event, data} (getSentEvents), where the
 * engine's side reads it.
 */
public final class GBridgeManager {
    private static final List<JSONObject> sent = new ArrayList<>();

    public static void sendEvent(String tunnel, String event, JSONObject data) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("tunnel", tunnel).put("event", event).put("data", data);
        } catch (JSONException ignored) {
        }
        synchronized (sent) {
            sent.add(entry);
        }
        Log.d("GBridge", entry.toString());
    }

    public static List<JSONObject> getSentEvents() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    private GBridgeManager() {
    }
}
