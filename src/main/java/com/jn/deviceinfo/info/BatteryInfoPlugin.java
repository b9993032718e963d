/*
 * Keeps the last battery percent and charging state for polling from any thread and pushes changes
 * to one listener. Init must run before AsyncInit, which registers through the stored context;
 * Destroy unregisters and drops the listener. The sticky intent and every later broadcast both go
 * through OnBatteryChanged, which swaps the pair under m_Lock and calls the listener outside it.
 */
package com.jn.deviceinfo.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

/**
 * Battery level and charging state, kept from the sticky ACTION_BATTERY_CHANGED broadcast. Init
 * takes the context, AsyncInit registers for the broadcast; a registered listener hears each
 * change of level or charging state.
 */
public class BatteryInfoPlugin {
    private Context m_Context;
    private boolean m_Registered = false;
    /**
     * Stays 0 until the first reading, and is 0 when an intent lacks level or scale.
     */
    private int m_Remaining = 0;
    private boolean m_Charging = false;
    private BatteryInfoListener m_Listener;
    private final Object m_Lock = new Object();

    private final BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OnBatteryChanged(intent);
        }
    };

    public void Init() {
        m_Context = UnityPlayer.currentActivity.getApplicationContext();
    }

    public void AsyncInit() {
        // registerReceiver hands back the last sticky battery intent, so a reading exists right
        // away instead of at the next change.
        Intent sticky = m_Context.registerReceiver(m_Receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        m_Registered = true;
        if (sticky != null) {
            OnBatteryChanged(sticky);
        }
    }

    public void Destroy() {
        if (m_Registered) {
            m_Context.unregisterReceiver(m_Receiver);
            m_Registered = false;
        }
        UnRegisterNotify();
    }

    public int GetRemainingBattery() {
        synchronized (m_Lock) {
            return m_Remaining;
        }
    }

    public boolean IsCharging() {
        synchronized (m_Lock) {
            return m_Charging;
        }
    }

    public void RegisterNotify(BatteryInfoListener li) {
        m_Listener = li;
    }

    public void UnRegisterNotify() {
        m_Listener = null;
    }

    void OnBatteryChanged(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Example: level 45 on scale 50 gives 45 * 100 / 50 = 90; integer division rounds down.
        int remaining = (level < 0 || scale <= 0) ? 0 : level * 100 / scale;
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        boolean changed;
        synchronized (m_Lock) {
            changed = remaining != m_Remaining || charging != m_Charging;
            m_Remaining = remaining;
            m_Charging = charging;
        }
        // Read once into a local so a concurrent UnRegisterNotify cannot clear it between the
        // check and the call.
        BatteryInfoListener li = m_Listener;
        if (changed && li != null) {
            li.OnBatteryChanged(remaining, charging);
        }
    }
}
