package com.bytedance.crash.runtime.assembly;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.Npth;
import com.bytedance.crash.entity.b;

import org.json.JSONException;
import org.json.JSONObject;

/* Stand-in for the maker's crash SDK (Npth): called members only. Assembles a crash report. */
public final class d {

    public static final class Data {
        public final JSONObject json;

        Data(JSONObject json) {
            this.json = json;
        }

        public void addFilter(String key, String value) {
            put("filters", key, value);
        }

        public void addCustom(String key, String value) {
            put("custom", key, value);
        }

        private void put(String group, String key, String value) {
            try {
                JSONObject obj = json.optJSONObject(group);
                if (obj == null) {
                    obj = new JSONObject();
                    json.put(group, obj);
                }
                obj.put(key, value);
            } catch (JSONException ignored) {
            }
        }
    }

    private static final d INSTANCE = new d();

    public static d getInstance() {
        return INSTANCE;
    }

    public Data assemblyCrash(CrashType type, b builder) {
        return new Data(Npth.assemble(type, builder.name, builder.reason, builder.stackTrace));
    }
}
