/*
 * Offers two kinds of reads. Repo-scoped typed get and put calls return the caller's default for a
 * missing key. The opt reads take a remote setting by key alone, with the fallback standing in for
 * a missing value. Listeners are added per key with addRemoteUpdateListener.
 */
package com.bytedance.ttgame.main.internal.cache;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * The SDK's key-value cache: typed values by repo and key, and the remote settings (opt*) with
 * listeners that hear of their updates.
 */
public interface ICacheService extends IModuleApi {
    String getString(String repo, String key, String defValue);

    int getInt(String repo, String key, int defValue);

    long getLong(String repo, String key, long defValue);

    boolean getBoolean(String repo, String key, boolean defValue);

    float getFloat(String repo, String key, float defValue);

    Set<String> getStringSet(String repo, String key, Set<String> defValues);

    Map<String, Object> getAll(String repo);

    boolean contains(String repo, String key);

    void putString(String repo, String key, String value);

    void putInt(String repo, String key, int value);

    void putLong(String repo, String key, long value);

    void putBoolean(String repo, String key, boolean value);

    void putFloat(String repo, String key, float value);

    void putStringSet(String repo, String key, Set<String> values);

    void remove(String repo, String key);

    void clear(String repo);

    /**
     * Unlike the other opt reads, takes no fallback.
     */
    JSONObject optJsonObject(String key);

    int optInt(String key, int fallback);

    boolean optBoolean(String key, boolean fallback);

    String optString(String key, String fallback);

    void addRemoteUpdateListener(String key, IRemoteConfigListener listener);
}
