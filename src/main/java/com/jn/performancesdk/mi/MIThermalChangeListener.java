/*
 * Receives thermal level changes and forwards each one to the game engine as a JSON string
 * {"eventType":1,"strParam":level} through SystemUtil.CommonSendUnityMessage, addressed to
 * PerformanceSDKAdapterCallBack.NativeFunctionCall.
 */
package com.jn.performancesdk.mi;

import android.util.Log;

import com.jn.performancesdk.SystemUtil;
import com.xiaomi.gamesdk.listener.ThermalChangedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MIThermalChangeListener extends ThermalChangedListener {

    private static final String TAG = "MiGameSdk";

    /**
     * The thermal level has changed.
     *
     * @param level current thermal level.
     */
    @Override
    public void onChanged(int level) {
        Log.d(TAG, "current thermal level is: " + level);
        JSONObject jsonObject = new JSONObject();
        try {
            // eventType is the number 1 here, and strParam holds the level as a number rather than
            // a string.
            jsonObject.put("eventType", 1);
            jsonObject.put("strParam", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SystemUtil.CommonSendUnityMessage("PerformanceSDKAdapterCallBack", "NativeFunctionCall",
                jsonObject.toString());
    }
}
