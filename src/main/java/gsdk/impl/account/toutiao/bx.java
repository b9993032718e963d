/*
 * Builds the switch-login and login-failure event payloads and sends them through the main
 * internal service.
 */
package gsdk.impl.account.toutiao;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;

import org.json.JSONException;
import org.json.JSONObject;

/** The bsdk account events: switch login and login failures. */
public final class bx {
    private bx() {
    }

    /** The switch login began. */
    public static void N() {
        send("account_switch_login_begin", new JSONObject());
    }

    /** The switch login's check: whether a user was logged in to switch from. */
    public static void e(boolean result) {
        try {
            // A JSONException from put is swallowed, so a logging call never throws to its caller.
            send("account_switch_login_check", new JSONObject().put("result", result ? 1 : 0));
        } catch (JSONException ignored) {
        }
    }

    /**
     * Sends account_login_fail with all seven values under fixed keys. A null string removes its
     * key instead of being sent as null.
     */
    public static void a(String loginWay, String errorGCode, int errorCode, String errorMessage, String extraMessage,
                         String logId, String loginType) {
        try {
            send("account_login_fail", new JSONObject().put("login_way", loginWay).put("error_gcode", errorGCode)
                    .put("error_code", errorCode).put("error_msg", errorMessage).put("extra_msg", extraMessage)
                    .put("log_id", logId).put("login_type", loginType));
        } catch (JSONException ignored) {
        }
    }

    /**
     * Looks the service up on every send. Without the service, the event is silently dropped.
     */
    private static void send(String event, JSONObject params) {
        IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        if (main != null) {
            main.sendLog(event, params);
        }
    }
}
