/*
 * Gathers locale and device descriptors into a JSON string and wraps Unity's message call so that
 * strings can be pushed into the game.
 */
package com.jn.performancesdk;

import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtil {
    public static String GetSystemInfos(){
        JSONObject jsonObject = new JSONObject();
        try {

            // Language code only, e.g. "en", with no region part.
            jsonObject.put("SystemLanguage", Locale.getDefault().getLanguage());

            jsonObject.put("SystemVersion", Build.VERSION.RELEASE);//版本号

            jsonObject.put("SystemModel", Build.MODEL);//型号

            jsonObject.put("DeviceBrand", Build.BRAND);//品牌

            jsonObject.put("DeviceManufacturer", Build.MANUFACTURER);

            jsonObject.put("DeviceSerial", Build.SERIAL);

            jsonObject.put("DeviceName", Build.DEVICE);

        } catch (JSONException ex) {

        }
        // A JSONException is ignored, so the result holds whatever keys were added before it.
        String result = jsonObject.toString();
        Log.d("SystemUtil", "GetSystemInfos: "+result);
        return result;
    }

    public static void CommonSendUnityMessage(String a, String b, String c) {
        // The arguments are game object name, method name and message, in Unity's order.
        UnityPlayer.UnitySendMessage(a, b, c);
    }
    public static void TestUnityMessage(String m) {
        // Delivers m to method NativeFunctionCall on the game object named
        // PerformanceSDKAdapterCallBack.
        CommonSendUnityMessage("PerformanceSDKAdapterCallBack","NativeFunctionCall", m);
    }
}
