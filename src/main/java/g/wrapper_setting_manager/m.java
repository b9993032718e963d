/*
 * a() returns the held object itself, so a listener changing it changes it for all others.
 */
package g.wrapper_setting_manager;

import org.json.JSONObject;

/** A settings update: the settings by id. */
public final class m {
    private final JSONObject settings;

    public m(JSONObject settings) {
        this.settings = settings;
    }

    public JSONObject a() {
        return settings;
    }
}
