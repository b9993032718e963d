/*
 * Serializes any object with one shared Gson instance, which works because Gson is thread-safe.
 */
package com.bytedance.ttgame.framework.gbridge.utils;

import com.google.gson.Gson;

/** Turns the SDK's result objects into the JSON text the engine reads. */
public final class JsonMapper {
    private static final Gson GSON = new Gson();

    private JsonMapper() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
