/*
 * Turns the active network into one of three codes, either on demand through GetNetworkStatus or
 * pushed to one listener by a connectivity receiver. The constructor needs a current activity and
 * keeps its application context and connectivity manager. Registering again only swaps the
 * listener; unregistering removes receiver and listener, so a later registration starts over.
 */
package com.jn.deviceinfo.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

/**
 * Network reachability in the order of the engine's own enum: 0 not reachable, 1 through the
 * carrier's data network, 2 through a local area network (Wi-Fi, Ethernet...). A registered
 * listener hears the status on each connectivity change.
 */
public class NetWorkStatusQuery {
    public static final int NOT_REACHABLE = 0;
    public static final int REACHABLE_VIA_CARRIER = 1;
    public static final int REACHABLE_VIA_LOCAL_AREA = 2;

    private final Context m_Context;
    private final ConnectivityManager m_ConnectivityManager;
    private NetworkStatusListener m_Listener;
    private BroadcastReceiver m_Receiver;

    public NetWorkStatusQuery() {
        m_Context = UnityPlayer.currentActivity.getApplicationContext();
        m_ConnectivityManager = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void RegisterNetworkStatusReceiver(NetworkStatusListener li) {
        m_Listener = li;
        // The receiver reads m_Listener on each broadcast, so one receiver serves whichever
        // listener was set last.
        if (m_Receiver == null) {
            m_Receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkStatusListener listener = m_Listener;
                    if (listener != null) {
                        listener.OnNetworkStatusChanged(GetNetworkStatus());
                    }
                }
            };
            m_Context.registerReceiver(m_Receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void UnregisterNetworkStatusReceiver() {
        if (m_Receiver != null) {
            m_Context.unregisterReceiver(m_Receiver);
            m_Receiver = null;
        }
        m_Listener = null;
    }

    public int GetNetworkStatus() {
        NetworkInfo info = m_ConnectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as not reachable.
        if (info == null || !info.isConnected()) {
            return NOT_REACHABLE;
        }
        // Only TYPE_MOBILE maps to 1; every other connected type, a VPN included, maps to 2.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? REACHABLE_VIA_CARRIER : REACHABLE_VIA_LOCAL_AREA;
    }
}
