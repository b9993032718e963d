package com.bytedance.crash.upload;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the maker's crash SDK (Npth): called members only. Keeps the uploaded reports. */
public final class f {
    private static final f INSTANCE = new f();
    private final List<JSONObject> reports = new ArrayList<>();

    public static f getInstance() {
        return INSTANCE;
    }

    /**
     * The report is kept in memory and logged, not sent anywhere, unlike the SDK, which uploads it
     * to its server.
     */
    public void upload(JSONObject json) {
        synchronized (reports) {
            reports.add(json);
        }
        Log.e("Npth", "crash report " + json);
    }

    public void uploadGame(JSONObject json) {
        upload(json);
    }

    public List<JSONObject> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
