/*
 * Forwards named events with JSON payloads to an event-reporting API found by reflection at run
 * time, so the downloader needs no compile-time link to it. The receiver object and its onEvent
 * method are resolved on the first call and cached in static fields for later calls.
 */
package com.bytedance.hades.downloader.impl.util;

import android.util.Log;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class EventUtil {

    private static final String TAG = "EventUtil";

    private static Object sRocketApi;
    private static Method sOnEventMethod;
    /**
     * Set by any Throwable in reportEvent; it only stops calls while sOnEventMethod is still
     * unresolved.
     */
    private static boolean sReflectFailed;

    public static void reportEvent(String eventName, JSONObject eventJson) {
        try {
            if (null == sOnEventMethod) {
                if (sReflectFailed) {
                    Log.e(TAG, "reportEvent: already reflect fail, return");
                    return;
                }
                Class<?> rocketClass;
                Class<?> rocketApiClass;
                // The server region picks which pair of classes to load: region 0 uses one pair
                // and every other value uses the other.
                if (DownloaderImpl.getInstance().getServerRegion() == 0) {
                    rocketClass = Class
                            .forName("com.bytedance.ttgame" + "." + "rocketapi" + "." + "RocketCn");
                    rocketApiClass = Class.forName(
                            "com.bytedance.ttgame" + "." + "rocketapi" + "." + "IRocketCnApi");
                } else {
                    rocketClass = Class
                            .forName("com.bytedance.ttgame" + "." + "rocketapi" + "." + "Rocket");
                    rocketApiClass = Class.forName(
                            "com.bytedance.ttgame" + "." + "rocketapi" + "." + "IRocketApi");
                }

                Method getInstance = rocketClass.getMethod("getInstance");
                // getInstance is static, so it is invoked with a null receiver.
                Object rocket = getInstance.invoke(null);
                Method getComponent = rocketClass.getMethod("getComponent", Class.class);
                // getComponent takes the API interface's Class and returns the object that onEvent
                // is later called on.
                sRocketApi = getComponent.invoke(rocket, rocketApiClass);

                sOnEventMethod = rocketApiClass.getMethod("onEvent", String.class, JSONObject.class);
            }

            sOnEventMethod.invoke(sRocketApi, eventName, eventJson);
        } catch (Throwable e) {
            // Errors are logged and swallowed, so a failed report never reaches the caller.
            sReflectFailed = true;
            Log.e(TAG, "reportEvent: fail, error message is " + e.getMessage());
            e.printStackTrace();
        }
    }
}
