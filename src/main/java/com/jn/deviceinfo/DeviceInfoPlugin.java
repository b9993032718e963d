/*
 * Gathers device telemetry behind one facade. Init builds the temperature, memory and battery
 * readers and starts a background thread. Every 100 ms that thread checks whether each sampling
 * interval has passed and, if so, refreshes the temperature and memory readings. Getters return
 * the latest cached values, battery calls pass straight through, and the network reader is created
 * on the first listener registration. Destroy releases the receivers and clears the run flag so
 * the polling loop exits.
 */
package com.jn.deviceinfo;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.jn.deviceinfo.info.BatteryInfoListener;
import com.jn.deviceinfo.info.BatteryInfoPlugin;
import com.jn.deviceinfo.info.MemoryUsage;
import com.jn.deviceinfo.info.NetWorkStatusQuery;
import com.jn.deviceinfo.info.NetworkStatusListener;
import com.jn.deviceinfo.info.TemperatureStatus;

import java.util.concurrent.atomic.AtomicLong;

public class DeviceInfoPlugin {
    /**
     * Tick of the polling loop in milliseconds. It bounds how late a sample can be, so a 5000 ms
     * interval fires roughly every 5000 to 5100 ms.
     */
    public final int BaseInternal = 100;

    AtomicLong temperatureInternal;
    AtomicLong memoryUsageInternal;

    /**
     * These start at zero, so the first tick samples both readers at once: any current time is
     * greater than 0 plus an interval.
     */
    long m_LastTemperatureSampleMs = 0;
    long m_LastMemoryUsageSampleMs = 0;
    /**
     * Declared volatile because the polling thread reads it while Destroy or SetRunning write it
     * from the caller's thread.
     */
    volatile boolean m_KeepRunning = true;

    TemperatureStatus temperatureStatus;
    MemoryUsage memoryUsage;
    BatteryInfoPlugin batteryInfo;
    NetWorkStatusQuery networkQuery;

    private boolean m_Init = false;

    public DeviceInfoPlugin() {
    }

    /**
     * Second and later calls return early, so a single call sequence starts only one polling
     * thread.
     */
    public void Init() {
        if (m_Init) {
            return;
        }
        m_Init = true;

        temperatureInternal = new AtomicLong(5 * 1000);
        memoryUsageInternal = new AtomicLong(10 * 1000);

        temperatureStatus = new TemperatureStatus();
        memoryUsage = new MemoryUsage();
        batteryInfo = new BatteryInfoPlugin();
        batteryInfo.Init();

        // The readers' AsyncInit calls run on this new thread, not on the caller's.
        new Thread(new DevicePolling(),"device info polling").start();;
    }

    public void Destroy() {
        if (batteryInfo != null) {
            batteryInfo.Destroy();
        }

        if (networkQuery != null) {
            networkQuery.UnregisterNetworkStatusReceiver();
        }
        // The loop sees this only after its current sleep, so one more sample can be taken after
        // Destroy returns.
        m_KeepRunning = false;
    }

    /**
     * Passing false ends the loop and run returns. Passing true afterwards does not restart
     * polling, because Init will not start another thread.
     */
    public void SetRunning(boolean isRun) {
        m_KeepRunning = isRun;
    }

    /**
     * Init must have run first, since it creates the AtomicLong. The polling thread reads the new
     * value on its next tick, so it takes effect without a restart.
     */
    public void SetTemperatureInternal(int intervalMs) {
        temperatureInternal.set(intervalMs);
    }

    public void SetMemoryUsageInternal(int intervalMs) {
        memoryUsageInternal.set(intervalMs);
    }

    public float[] GetTemperatureStatus() {
        return temperatureStatus.GetTemperatureStatus();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getRunningMemory() {
        return memoryUsage.getRunningMemory();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getUnknownPSSMemory() {
        return memoryUsage.getUnknownPSSMemory();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getJavaHeapMemory() {
        return memoryUsage.getJavaHeapMemory();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public String getNativeHeapMemory() {
        return memoryUsage.getNativeHeapMemory();
    }

    public int GetRemainingBattery() {
        return batteryInfo.GetRemainingBattery();
    }

    public boolean IsCharging() {
        return batteryInfo.IsCharging();
    }

    public void RegisterBatteryNotify(BatteryInfoListener li) {
        batteryInfo.RegisterNotify(li);
    }

    public void UnRegisterBatteryNotify() {
        batteryInfo.UnRegisterNotify();
    }

    public void RegisterNetworkNotify(NetworkStatusListener li) {
        if (networkQuery == null) {
            networkQuery = new NetWorkStatusQuery();
        }
        networkQuery.RegisterNetworkStatusReceiver(li);
    }

    public void UnRegisterNetworkNotify() {
        if (networkQuery != null) {
            networkQuery.UnregisterNetworkStatusReceiver();
        }
    }

    /**
     * Returns 0 until RegisterNetworkNotify has created the network reader.
     */
    public int GetNetworkStatus() {
        if (networkQuery != null ) {
            return networkQuery.GetNetworkStatus();
        }
        return 0;
    }

    class DevicePolling implements Runnable {

        @Override
        public void run() {

            memoryUsage.AsyncInit();
            temperatureStatus.AsyncInit();
            batteryInfo.AsyncInit();

            while(m_KeepRunning) {
                try {
                    Thread.sleep(BaseInternal);
                    long curNow = System.currentTimeMillis();
                    // Read fresh on each tick so that interval changes from other threads apply
                    // right away.
                    long temperatureInterval = temperatureInternal.get();
                    if (curNow > m_LastTemperatureSampleMs + temperatureInterval) {
                        temperatureStatus.Update();
                        m_LastTemperatureSampleMs = curNow;
                    }
                    long memoryInterval = memoryUsageInternal.get();
                    if (curNow > m_LastMemoryUsageSampleMs + memoryInterval) {
                        memoryUsage.Update();
                        m_LastMemoryUsageSampleMs = curNow;
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on, and only the run flag ends
                    // it.
                    Log.e("DeviceInfo", e.getMessage());
                }
            }
        }
    }
}
