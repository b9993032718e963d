/*
 * Drives the engine-facing one-shot readers against faked device state in a single test: thermal
 * zones written as files in a temporary folder, process memory from ShadowProcessMemory's sample,
 * storage sizes registered with ShadowStatFs, and brand and model set on ShadowBuild. Each fake is
 * put in place just before the call that reads it. Each answer is checked against numbers derived
 * from its fake, so a change in a reader's scaling, summing or JSON keys fails here.
 */
package com.jn.temperaturestatusplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import com.jn.ShadowProcessMemory;
import com.syrirel.nativesdk.storageinfoplugin.StorageInfoPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

/** The engine's one-shot calls: temperature, memory, storage and system info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class OneShotReadingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void engineReadsTemperatureMemoryStorageAndSystem() throws Exception {
        File thermal = tmp.newFolder("thermal");
        // Each row holds a zone number, the zone's type and its raw temp text, written as the type
        // and temp files of a thermal_zone folder.
        for (String[] z : new String[][]{{"1", "cpu0", "40500"}, {"4", "gpu", "38"}}) {
            File zone = new File(thermal, "thermal_zone" + z[0]);
            zone.mkdirs();
            Files.write(new File(zone, "type").toPath(), z[1].getBytes());
            Files.write(new File(zone, "temp").toPath(), z[2].getBytes());
        }
        // The thermal root is a static field, so it is pointed at the fake tree before the reader
        // is made and called.
        TemperatureStatus.m_ThermalDir = thermal.getPath();
        // Trace: cpu0's 40500 comes back as 40.5 and gpu's 38 stays 38, within 0.001; zone 1's
        // reading is expected first, then zone 4's.
        assertArrayEquals(new float[]{40.5f, 38f}, new TemperatureStatus().GetTemperatureStatus(), 0.001f);

        ShadowProcessMemory.info = ShadowProcessMemory.sample();
        // A set-up activity is made the engine's current activity before the memory calls run.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject pss = new JSONObject(com.jn.psssdk.MemoryUtil.GetAndroidMemoryStatesByPid());
        assertEquals("3000", pss.getString("javaHeap"));
        assertEquals("9000", pss.getString("totalPss"));
        assertEquals(7500, pss.getInt("totalUss"));
        // The second MemoryUtil, from another package, names its keys in a dotted summary form
        // rather than the first one's flat names.
        JSONObject stats = new JSONObject(com.jn.performancesdk.MemoryUtil.GetAndroidMemoryStatesByPid());
        assertEquals("4000", stats.getString("summary.native-heap"));

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 0, 400);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 500, 0, 10);
        long block = ShadowStatFs.BLOCK_SIZE;
        // Totals and available space are each summed over the data and root directories: 1000 +
        // 500 = 1500 blocks and 400 + 10 = 410 blocks, each times the shadow's block size.
        assertArrayEquals(new long[]{1500 * block, 410 * block}, StorageInfoPlugin.GetNativeStorageInfo());

        ShadowBuild.setBrand("vivo");
        ShadowBuild.setModel("V2049A");
        JSONObject system = new JSONObject(com.jn.performancesdk.SystemUtil.GetSystemInfos());
        assertEquals("vivo", system.getString("DeviceBrand"));
        assertEquals("V2049A", system.getString("SystemModel"));
    }
}
