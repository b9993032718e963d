/*
 * Bridges Unity-side calls to a brand-specific SelviLioInstance, obtained through SelviLio with
 * the application context of UnityPlayer.currentActivity. Each public method lazily fetches the
 * instance, logs under "@SelviLio", forwards the call, and turns any Exception into a false return
 * instead of throwing.
 */
package com.bytedance.frameworks.gpm.selvilio;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SelviLioManager {
    SelviLioInstance m_SelviLioInstance;

    /**
     * Returns false if fetching throws, for example when there is no current activity. The field
     * then keeps its previous value.
     */
    public boolean GetInstance () {
        try {
            m_SelviLioInstance = SelviLio.getInstance(UnityPlayer.currentActivity.getApplicationContext());
            Log.d("@SelviLio", "Init");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean IsSupported() {
        try {
            // The result of GetInstance is not checked. If it failed, the field stays null, the
            // next call throws NullPointerException, and the catch returns false.
            if (m_SelviLioInstance == null)
                GetInstance();

            boolean result = m_SelviLioInstance.isSupported();
            Log.d("@SelviLio", String.valueOf(result));
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean GameStart() {
        try {
            if (m_SelviLioInstance == null)
                GetInstance();

            Log.d("@SelviLio", "GameStart");
            m_SelviLioInstance.gameStart();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean GameEnd() {
        try {
            if (m_SelviLioInstance == null)
                GetInstance();

            Log.d("@SelviLio", "GameEnd");
            m_SelviLioInstance.gameEnd();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean GameLoading(boolean e) {
        try {
            if (m_SelviLioInstance == null)
                GetInstance();

            // The flag is appended directly, giving log text such as GameLoadingtrue.
            Log.d("@SelviLio", "GameLoading" + e);
            m_SelviLioInstance.gameLoading(e);
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    public boolean GameBurst(boolean e) {
        try {
            if (m_SelviLioInstance == null)
                GetInstance();

            Log.d("@SelviLio", "GameBurst" + e);
            m_SelviLioInstance.gameBurst(e);
            return true;
        } catch (Exception e2) {
            return false;
        }
    }
}
