/*
 * Keeps one lazily created instance that wraps the Huawei game kit's GameManager. HuaweiInit
 * fetches the manager; until it runs, mGameKit is null and RegisterGame, send and getPhoneInfo
 * have no manager to call.
 */
package com.jn.performancesdk.huawei;

import android.util.Log;

import com.huawei.game.gamekit.GameManager;

public class HuaweiClient {

    private GameManager mGameKit = null;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized HuaweiClient getInstance() {
        if (sVGBClient == null) {
            sVGBClient = new HuaweiClient();
        }
        return sVGBClient;
    }

    public void HuaweiInit() {
        mGameKit = GameManager.getGameManager();
    }

    public boolean RegisterGame(String info) {
        return mGameKit.registerGame(info, gameSdkCallBack);
    }

    public void send(String msg) {
        mGameKit.updateGameAppInfo(msg);
    }

    public void getPhoneInfo(){
        mGameKit.getPhoneInfo();
    }
    private static HuaweiClient sVGBClient = null;

    /**
     * Handed over at registration; it only logs the phone info text it receives.
     */
    private GameManager.GameCallBack gameSdkCallBack = new GameManager.GameCallBack() {
        @Override
        public void onPhoneInfoUpdated(String msg) {
            Log.i("HuaweiClient", "onPhoneInfoUpdated: " + msg);
        }
    };

}
