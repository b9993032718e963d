/*
 * Tests DeviceInfoPlugin and TemperatureStatus against a fake device. Thermal zones are written
 * into a temporary folder, and the static path fields are pointed at it. Memory comes from
 * ShadowProcessMemory, battery from sticky broadcasts, and the network from the shadow
 * ConnectivityManager. The first test waits for the plugin's background readings, then checks them
 * and the change notifications. The second calls AsyncInit and Update directly on a reader of
 * Qualcomm-style zones.
 */
package com.jn.deviceinfo.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.jn.ShadowProcessMemory;
import com.jn.Waits;
import com.jn.deviceinfo.DeviceInfoPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class DeviceInfoPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates thermal_zone<n> holding a type file and a temp file, each ending in a newline as
     * sysfs files do.
     */
    static void zone(File dir, int n, String type, String temp) throws Exception {
        File zone = new File(dir, "thermal_zone" + n);
        zone.mkdirs();
        Files.write(new File(zone, "type").toPath(), (type + "\n").getBytes());
        Files.write(new File(zone, "temp").toPath(), (temp + "\n").getBytes());
    }

    /**
     * The scale is 100, so the level is also the percentage the plugin reports.
     */
    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void pollsTemperatureMemoryBatteryAndNetworkForTheEngine() throws Exception {
        File thermal = tmp.newFolder("thermal");
        // The CPU zones hold 45300 and 46700; the expected 46.0 equals their mean, 45.3 and 46.7
        // averaged.
        zone(thermal, 0, "cpu-0-0-usr", "45300");
        zone(thermal, 2, "cpu-1-0-usr", "46700"); // numbering has gaps
        // This GPU reading is a bare 51, and 51.0 is expected, so it is taken as whole degrees;
        // the battery zone appears in neither value.
        zone(thermal, 5, "gpu-usr", "51");
        zone(thermal, 6, "battery", "30000");
        TemperatureStatus.m_ThermalDir = thermal.getPath();
        ShadowProcessMemory.info = ShadowProcessMemory.sample();
        Application app = RuntimeEnvironment.getApplication();
        // Sent sticky, so a receiver the plugin registers later still gets this state at once.
        app.sendStickyBroadcast(battery(40, BatteryManager.BATTERY_STATUS_CHARGING));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The plugin may need an activity, so a real Robolectric activity is created and set up
        // first.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        DeviceInfoPlugin plugin = new DeviceInfoPlugin();
        plugin.Init();
        // Init gathers its readings elsewhere, so the test polls until temperature, memory and
        // battery have all been filled in; index 1 being above zero means the GPU value has been
        // read.
        Waits.until(() -> plugin.GetTemperatureStatus() != null && plugin.GetTemperatureStatus()[1] > 0
                && !"0".equals(plugin.getRunningMemory()) && plugin.GetRemainingBattery() > 0);

        assertArrayEquals(new float[]{46.0f, 51.0f}, plugin.GetTemperatureStatus(), 0.001f);
        // The total PSS from sample(): 3500 + 4500 + 1000 = 9000; the heap values come from the
        // private-dirty fields.
        assertEquals("9000", plugin.getRunningMemory());
        assertEquals("3000", plugin.getJavaHeapMemory());
        assertEquals("4000", plugin.getNativeHeapMemory());
        assertEquals("500", plugin.getUnknownPSSMemory());
        assertEquals(40, plugin.GetRemainingBattery());
        assertTrue(plugin.IsCharging());

        List<String> heard = new ArrayList<>();
        plugin.RegisterBatteryNotify((level, charging) -> heard.add("battery " + level + " " + charging));
        plugin.RegisterNetworkNotify(status -> heard.add("network " + status));
        // An active Wi-Fi network maps to local-area reachability.
        assertEquals(NetWorkStatusQuery.REACHABLE_VIA_LOCAL_AREA, plugin.GetNetworkStatus());
        app.sendStickyBroadcast(battery(39, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so it is idled before the recorded
        // notifications are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Battery is reported as level and charging flag; switching to a mobile network is
        // reported as status 1, after the battery change.
        assertEquals(List.of("battery 39 false", "network 1"), heard);
        // Destroy runs after the checks, so any receivers it stops no longer matter to this test.
        plugin.Destroy();
    }

    @Test
    public void qualcommZonesAreFoundThroughSensorInfo() throws Exception {
        File thermal = tmp.newFolder("thermal");
        // Here the zone names match entries in the sensor-info file rather than cpu or gpu type
        // names.
        zone(thermal, 0, "tsens_tz_sensor1", "48500");
        zone(thermal, 3, "tsens_tz_sensor7", "520");
        zone(thermal, 4, "tsens_tz_sensor9", "99000");
        File sensorInfo = tmp.newFile("sensor_info");
        Files.write(sensorInfo.toPath(),
                "tsens:tsens_tz_sensor1:cpu0:1000 tsens:tsens_tz_sensor7:gpu:10 tsens:tsens_tz_sensor9:pa:1\n".getBytes());
        TemperatureStatus.m_ThermalDir = thermal.getPath();
        TemperatureStatus.m_SensorInfo = sensorInfo.getPath();

        TemperatureStatus status = new TemperatureStatus();
        // Both steps run on the test thread, so no waiting is needed before the assertion.
        status.AsyncInit();
        status.Update();

        assertArrayEquals(new float[]{48.5f, 52.0f}, status.GetTemperatureStatus(), 0.001f);
    }
}
