/*
 * Checks SelviLioManager's brand-specific paths by switching ShadowBuild's brand between cases,
 * with a fresh manager for each brand. A socket shadow provides a local service to connect to, and
 * the vendor client classes record the requests they get for the assertions. The engine activity
 * set before each test is what lets the managers work at all; the second test clears it to show
 * the calls then report false.
 */
package com.bytedance.frameworks.gpm.selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;

import com.jn.ShadowPerfSocket;
import com.jn.Waits;
import com.oplus.ocs.hyperboost.HyperBoostUnit;
import com.unity3d.player.UnityPlayer;

import java.net.ServerSocket;
import java.net.Socket;

import migame.booster.core.GameBoosterCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** The engine's game-scene calls, on each vendor's device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPerfSocket.class)
public class SelviLioManagerTest {
    /**
     * Runs before each test, so the null activity set in the second test doesn't carry over.
     */
    @Before
    public void engineActivity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gameScenesReachTheVendorBoosters() throws Exception {
        // vivo: scenes go to the perfsdkmon service as {"2": scene}
        ShadowBuild.setBrand("vivo");
        // The service listens before the manager is created, so the manager's connection finds it;
        // accept then waits for that connection.
        ServerSocket service = ShadowPerfSocket.listen("perfsdkmon");
        SelviLioManager vivo = new SelviLioManager();
        assertTrue(vivo.IsSupported());
        Socket peer = service.accept();
        // A five-second read timeout makes the test fail rather than hang if the expected messages
        // never arrive.
        peer.setSoTimeout(5000);
        assertTrue(vivo.GameLoading(true));
        assertTrue(vivo.GameBurst(false));
        // Two messages are expected back to back on one stream, with no separator, in the order of
        // the calls.
        String expected = "{\"2\":\"5\"}{\"2\":\"0\"}";
        assertEquals(expected, Waits.read(peer.getInputStream(), expected));
        peer.close();
        service.close();

        // OPPO: no OCS service here, so unsupported; the calls still reach the client
        ShadowBuild.setBrand("OPPO");
        SelviLioManager oppo = new SelviLioManager();
        // IsSupported is false here, yet GameLoading and GameEnd still return true; the one
        // loading call is expected to produce three requests before gameSceneEnd.
        assertFalse(oppo.IsSupported());
        assertTrue(oppo.GameLoading(true));
        assertTrue(oppo.GameEnd());
        assertEquals("[gameActionLoading 30000 3, gameActionDdr 1000 1, gameActionGpu 1000 3, gameSceneEnd]",
                HyperBoostUnit.getHyperBoostClient(UnityPlayer.currentActivity).requests.toString());

        // Xiaomi with MIUI: the booster core is up and its service's callbacks are handled
        ShadowBuild.setBrand("Xiaomi");
        // For this brand the test also sets the UI version property, and only with both does
        // IsSupported return true.
        ShadowSystemProperties.override("ro.miui.ui.version.code", "14");
        assertTrue(new SelviLioManager().IsSupported());
        Bundle scene = new Bundle();
        scene.putInt("scene", 7);
        // The parcel follows the callback's transaction layout: interface token, two ints, then
        // the bundle; the handled list is expected to hold the first int with the bundle's keys.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.xiaomi.joyose.IMiGameBoosterCallback");
        data.writeInt(3);
        data.writeInt(1);
        scene.writeToParcel(data, 0);
        assertTrue(GameBoosterCore.sCore.transact(1, data, Parcel.obtain(), 0));
        assertEquals("[3:[scene]]", GameBoosterCore.sCore.handled.toString());
    }

    @Test
    public void otherBrandsAndNoEngineActivityAreUnsupported() {
        ShadowBuild.setBrand("Redmi");
        SelviLioManager other = new SelviLioManager();
        // For a brand with no path, IsSupported is false but GameStart still returns true; only a
        // missing engine activity makes the calls return false.
        assertFalse(other.IsSupported());
        assertTrue(other.GameStart());

        // Cleared before the manager is created, so this manager is built with no engine activity.
        UnityPlayer.currentActivity = null;
        SelviLioManager noEngine = new SelviLioManager();
        assertFalse(noEngine.GetInstance());
        assertFalse(noEngine.GameStart());
    }
}
