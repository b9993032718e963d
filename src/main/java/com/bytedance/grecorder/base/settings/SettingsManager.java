/*
 * Process-wide owner of the recorder settings. On first use, the lazily created singleton loads
 * the last settings JSON saved in SharedPreferences into a SettingsHolder. refreshSettings starts
 * a SettingRequester whose callback persists a successful result, resolves it into the same holder
 * and notifies registered listeners. initSetting is the public entry point: it registers a
 * listener that copies the all-debug-log flag into Logger2, then triggers a fetch. A refresh is
 * skipped while the requester field is non-null.
 */
package com.bytedance.grecorder.base.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.log.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {

    private final String TAG = "SettingsManager";
    private static final String PREFS_NAME = "grecorder_settings";
    private static final String KEY_SETTINGS = "settings";

    private static SettingsManager instance;

    private SharedPreferences prefs;

    private SettingsHolder settingsHolder;

    private SettingRequester requester;

    private List<SettingsUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public interface SettingsUpdateListener {
        void onSettingsUpdate();
    }

    /**
     * Runs on the SettingRequester thread, so listeners run there too. Both paths clear requester
     * so that a later refreshSettings can start a new request.
     */
    private SettingRequester.RequestCallback requestCallback = new SettingRequester.RequestCallback() {
        @Override
        public void onSuccess(JSONObject settings) {
            if (Logger2.enable()) {
                Logger2.d(TAG, "RequestCallback onSuccess:" + settings.toString());
            }
            requester = null;
            // The raw settings string is stored so that a later process start can restore it
            // through loadCachedSettings. apply() writes asynchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SETTINGS, settings.toString());
            editor.apply();

            settingsHolder.resolveSettings(settings);
            notifySettingsUpdate();
        }

        @Override
        public void onFailed(int httpCode, String message, Exception e) {
            if (Logger2.enable()) {
                Logger2.d(TAG, "RequestCallback onFailed:" + (e != null ? e.getMessage() : null));
            }
            requester = null;
        }
    };

    /**
     * Double-checked lazy creation. The first call needs GRecorder's app context, because the
     * constructor opens SharedPreferences with it.
     */
    public static SettingsManager inst() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }

        return instance;
    }

    /**
     * Each call adds another listener, so two calls make every update set the logger flag twice.
     * The fetch is skipped while one is pending.
     */
    public static void initSetting() {
        SettingsManager.inst().addOnSettingsUpdateListener(new SettingsManager.SettingsUpdateListener() {
            @Override
            public void onSettingsUpdate() {
                Logger2.setIsOpenAllDebugLog(SettingsManager.inst().getSettings().isOpenAllDebugLog());
            }
        });
        SettingsManager.inst().refreshSettings();
    }

    private SettingsManager() {
        settingsHolder = new SettingsHolder();

        prefs = GRecorder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadCachedSettings();
    }

    /**
     * A non-null requester means a request is still running, so this returns without starting
     * another.
     */
    private void refreshSettings() {
        if (Logger2.enable()) {
            Logger2.d(TAG, "refreshSettings");
        }
        if (requester != null) {
            return;
        }

        requester = new SettingRequester(requestCallback);
        requester.start();
    }

    public SettingsHolder getSettings() {
        return this.settingsHolder;
    }

    private void addOnSettingsUpdateListener(SettingsUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeOnSettingsUpdateListener(SettingsUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * An empty or missing stored string is skipped, and malformed JSON is ignored, which leaves
     * the holder's defaults in place.
     */
    private void loadCachedSettings() {
        if (prefs == null) {
            return;
        }

        String settingsStr = prefs.getString(KEY_SETTINGS, "");

        if (!TextUtils.isEmpty(settingsStr)) {
            try {
                JSONObject settings = new JSONObject(settingsStr);
                settingsHolder.resolveSettings(settings);
                // Runs inside the constructor, so only listeners already in the list are called;
                // on first construction the list is still empty.
                notifySettingsUpdate();
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    /**
     * The CopyOnWriteArrayList iterates over a snapshot, so adds or removes made during
     * notification apply only to later updates.
     */
    private void notifySettingsUpdate() {
        for (SettingsUpdateListener listener : listeners) {
            listener.onSettingsUpdate();
        }
    }

}
