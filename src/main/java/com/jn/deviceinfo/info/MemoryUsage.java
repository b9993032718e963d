/*
 * Caches four memory figures for the current process as strings, for callers on other threads.
 * AsyncInit records the process id and the system activity service. Update, called periodically by
 * the polling thread, queries that service and replaces all four values under one lock. The
 * getters return whatever was last stored, which is "0" until the first successful Update.
 */
package com.jn.deviceinfo.info;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import androidx.annotation.RequiresApi;

import com.unity3d.player.UnityPlayer;

public class MemoryUsage implements DeviceInfo {
    final String Total_PSS = "summary.total-pss";
    final String Private_Other = "summary.private-other";
    final String Java_Heap = "summary.java-heap";
    final String Native_Heap = "summary.native-heap";

    private ActivityManager m_ActivityManager;
    private String m_TotalPss = "0";
    private String m_PrivateOther = "0";
    private String m_JavaHeap = "0";
    private String m_NativeHeap = "0";
    /**
     * A one-element array because getProcessMemoryInfo takes an array of process ids and returns
     * one entry per id.
     */
    private int[] m_PId = new int[1];
    private Object m_Lock = new Object();

    public  MemoryUsage() {
    }

    @Override
    public void AsyncInit() {
        // This must run before Update, which uses the manager obtained here. It also needs
        // UnityPlayer.currentActivity to be set.
        m_PId[0] = android.os.Process.myPid();

        if (m_ActivityManager == null) {
            m_ActivityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getRunningMemory() {
        synchronized (m_Lock) {
            return m_TotalPss;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getUnknownPSSMemory() {
        synchronized (m_Lock) {
            return m_PrivateOther;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getJavaHeapMemory() {
        synchronized (m_Lock) {
            return m_JavaHeap;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getNativeHeapMemory() {
        synchronized (m_Lock) {
            return m_NativeHeap;
        }
    }

    @Override
    public void Update() {
        // getMemoryStat needs API 23, so on older devices the fields keep their initial "0".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Debug.MemoryInfo[] memInfo = m_ActivityManager.getProcessMemoryInfo(m_PId);
            if (memInfo != null && memInfo.length > 0) {
                String total_pss = memInfo[0].getMemoryStat(Total_PSS);
                String private_other = memInfo[0].getMemoryStat(Private_Other);
                String java_heap = memInfo[0].getMemoryStat(Java_Heap);
                String native_heap = memInfo[0].getMemoryStat(Native_Heap);

                // The slow system query runs outside the lock so getters are not blocked by it.
                // Only the four assignments are guarded.
                synchronized (m_Lock) {
                    m_TotalPss = total_pss;
                    m_PrivateOther = private_other;
                    m_JavaHeap = java_heap;
                    m_NativeHeap = native_heap;
                }
            }
        }
    }
}
