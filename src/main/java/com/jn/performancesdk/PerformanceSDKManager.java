/*
 * Static entry points that forward game-state and device queries to three vendor game SDKs. The
 * Huawei and Vivo calls first check that the lower-cased Build.MANUFACTURER contains the vendor
 * name; on a mismatch they log an error and return without touching the SDK. The Xiaomi calls and
 * getPhoneInfo forward without any check. On the Huawei path, HuaweiInit must run before
 * HuaweiRegister, HuaweiUpdateGameInfo or getPhoneInfo, because HuaweiClient obtains its game
 * manager only there.
 */
package com.jn.performancesdk;

import android.os.Build;
import android.util.Log;

import com.jn.performancesdk.huawei.HuaweiClient;
import com.jn.performancesdk.mi.MIThermalChangeListener;
import com.jn.performancesdk.vivo.VGBClient;
import com.xiaomi.gamesdk.GameHelper;
import com.xiaomi.gamesdk.HardwareEnum;

public class PerformanceSDKManager {
    /**
     * Created once by MIInit and reused afterwards.
     */
    static MIThermalChangeListener mMiListener = null;
    /**
     * Returns the id of whichever thread calls it, not of a fixed thread.
     */
    public static int GetMainThread() {
        Log.d("VivoGamesdk", "GetMainThread");
        return android.os.Process.myTid();
    }

    public static void HuaweiInit(){
        Log.d("HuaweiGamesdk", "HuaweiInit");
        // A substring test after lower-casing, so a manufacturer string such as "HUAWEI" passes.
        if(!Build.MANUFACTURER.toLowerCase().contains("huawei")){
            Log.e("HuaweiGamesdk","HuaweiInit:MANUFACTURER is Not huawei! current is "+Build.MANUFACTURER);
            return;
        }
        HuaweiClient.getInstance().HuaweiInit();
    }

    public static boolean HuaweiRegister(String info){
        Log.d("HuaweiGamesdk", "HuaweiRegister");
        if(!Build.MANUFACTURER.toLowerCase().contains("huawei")){
            Log.e("HuaweiGamesdk","HuaweiInit:MANUFACTURER is Not huawei! current is "+Build.MANUFACTURER);
            return false;
        }
        Log.e("HuaweiGamesdk",info);
        // The boolean comes straight from the game kit's registration call.
        return HuaweiClient.getInstance().RegisterGame(info);
    }

    public static void HuaweiUpdateGameInfo(String info){
        Log.d("HuaweiGamesdk", "SendMessage: "+info);
        if(!Build.MANUFACTURER.toLowerCase().contains("huawei")){
            Log.e("HuaweiGamesdk","HuaweiUpdateGameInfo: MANUFACTURER is Not huawei! current is "+Build.MANUFACTURER);
            return;
        }
        HuaweiClient.getInstance().send(info);
    }

    /**
     * No manufacturer check here, so this reaches HuaweiClient on any device.
     */
    public static void getPhoneInfo(){
        HuaweiClient.getInstance().getPhoneInfo();
    }

    public static void VivoInit()
    {
        Log.d("VivoGamesdk", "VivoInit");
        if(!Build.MANUFACTURER.toLowerCase().contains("vivo")){
            Log.e("VivoGamesdk","VivoInit:MANUFACTURER is Not vivo! current is "+Build.MANUFACTURER);
            return;
        }
        // The returned instance is not kept here.
        VGBClient.getInstance();
    }

    public static void VivoUpdateGameInfo(String info)
    {
        Log.d("VivoGamesdk", "SendMessage: "+info);
        if(!Build.MANUFACTURER.toLowerCase().contains("vivo")){
            Log.e("VivoGamesdk","VivoUpdateGameInfo: MANUFACTURER is Not vivo! current is "+Build.MANUFACTURER);
            return;
        }
        VGBClient.getInstance().send(info);
    }

    public static void MIInit(){
        if (mMiListener == null) {
            mMiListener = new MIThermalChangeListener();
        }
        // Registration runs on every call, so repeated MIInit calls register the same listener
        // instance again.
        GameHelper.getInstance().registerThermalChangedListener(mMiListener);
    }

    public static String MIGetSdkVersion() {
        return  GameHelper.getInstance().getSdkVersion();
    }

    public static String MIGetJoyoseVersion() {
        return  GameHelper.getInstance().getJoyoseVersion();

    }

    public static boolean MIIsSupportedGame() {
        Log.d("ContentValues", "MIIsSupportedGame: Function Call Successed!");
        return  GameHelper.getInstance().isSupportedGame();
    }

    public static void MIUpdateGameInfo(String info) {
        GameHelper.getInstance().updateGameInfo(info);
    }

    /**
     * Both arguments reach GameHelper unchanged.
     */
    public static void MIApplyHardwareResource(HardwareEnum source, String monitorType) {
        GameHelper.getInstance().applyHardwareResource(source, monitorType);
    }
    public static String MIQueryDeviceId() {
        return GameHelper.getInstance().queryDeviceId();
    }
    public static String MIQueryMobileNetwork() {
        return GameHelper.getInstance().queryMobileNetwork();
    }

    public static void  MILaunchCompleted() {
        GameHelper.getInstance().launchCompleted();
    }

    public static void MIGameUpdating(String isUpdating) {
        boolean status = false;
        // Only the exact string "false" gives false; "False", "0" or an empty string give true,
        // and a null argument throws NullPointerException from equals. MIGameLoading and
        // MIBattleStart parse their argument the same way.
        if(isUpdating.equals("false")){
            status = false;
        }else{
            status = true;
        }
        GameHelper.getInstance().gameUpdating(status);
    }

    public static void MIGameLoading(String isLoading) {
        boolean status = false;
        if(isLoading.equals("false")){
            status = false;
        }else{
            status = true;
        }
        GameHelper.getInstance().gameLoading(status);
    }

    public static void MIBattleStart(String isStart) {
        boolean status = false;
        if(isStart.equals("false")){
            status = false;
        }else{
            status = true;
        }
        GameHelper.getInstance().battleStart(status);
    }
}
