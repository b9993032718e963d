/*
 * Tests PerformanceSDKManager's vivo, Xiaomi and Huawei paths against test doubles that record
 * what they receive. Messages to the engine are collected in UnityPlayer.sentMessages and checked
 * in order by assertSent. The vivo service is a loopback server reached through ShadowPerfSocket.
 * Each test starts from reset vendor state, and the Xiaomi calls depend on the MIUI version
 * property being set.
 */
package com.jn.performancesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.game.gamekit.GameManager;
import com.jn.ShadowPerfSocket;
import com.jn.Waits;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamesdk.GameHelper;
import com.xiaomi.gamesdk.HardwareEnum;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import a.a.a.a.Listener;
import a.a.a.a_2;
import a.a.a.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPerfSocket.class)
public class PerformanceSDKManagerTest {
    /**
     * Engine messages are expected to name this object and method, followed by a JSON payload.
     */
    private static final String[] CALLBACK = {"PerformanceSDKAdapterCallBack", "NativeFunctionCall"};

    /**
     * The vendor doubles are static, so they are cleared before each test to keep one test's calls
     * out of another's assertions.
     */
    @Before
    public void freshVendors() {
        UnityPlayer.sentMessages.clear();
        a_2.sent.clear();
        b_2.getInstance().listeners.clear();
        GameHelper.instance = null;
        ShadowSystemProperties.reset();
    }

    private static void assertSent(String message) throws Exception {
        // Messages may arrive from another thread; the oldest is removed and compared, so
        // successive calls check successive messages.
        Waits.until(() -> !UnityPlayer.sentMessages.isEmpty());
        assertArrayEquals(new String[]{CALLBACK[0], CALLBACK[1], message}, UnityPlayer.sentMessages.remove(0));
    }

    @Test
    public void vendorServicesReportToTheEngine() throws Exception {
        // vivo: the perfsdkmon service gets the game info and sends the temperature back
        ShadowBuild.setManufacturer("vivo");
        // The server must be listening before VivoInit, or the shadowed connect finds no peer and
        // fails.
        ServerSocket service = ShadowPerfSocket.listen("perfsdkmon");
        PerformanceSDKManager.VivoInit();
        // accept waits at most the 5 s set in listen.
        Socket peer = service.accept();
        peer.setSoTimeout(5000);
        PerformanceSDKManager.VivoUpdateGameInfo("{\"1\":\"com.game\"}");
        // The game info reaches the service unchanged.
        assertEquals("{\"1\":\"com.game\"}", Waits.read(peer.getInputStream(), "{\"1\":\"com.game\"}"));
        OutputStream out = peer.getOutputStream();
        // The service's temperature reply is forwarded to the engine as event type 1, with the
        // value as strParam.
        out.write("{\"1\":\"43\"}".getBytes());
        out.flush();
        assertSent("{\"eventType\":\"1\",\"strParam\":\"43\"}");
        // HuaweiRegister returns false while the manufacturer is still vivo.
        assertFalse(PerformanceSDKManager.HuaweiRegister("com.game"));

        // Xiaomi: a MIUI system; Joyose's thermal level reaches the engine
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
        PerformanceSDKManager.MIInit();
        // MIInit is expected to register at least one listener; each is fired with thermal level 2
        // to act as Joyose.
        for (Listener listener : b_2.getInstance().listeners) {
            listener.onChanged(2);
        }
        // Unlike the vivo message, here the event type and level are JSON numbers.
        assertSent("{\"eventType\":1,\"strParam\":2}");
        PerformanceSDKManager.MIApplyHardwareResource(HardwareEnum.GPU, "{\"level\":1}");
        PerformanceSDKManager.MIGameLoading("False");
        // Each recorded call pairs a code with its argument; "False" for game loading is recorded
        // as true.
        assertEquals("[12:{\"level\":1}, 3:true]", a_2.sent.toString());
        assertFalse(PerformanceSDKManager.MIIsSupportedGame());

        // Huawei: the game kit gets the game info
        ShadowBuild.setManufacturer("HUAWEI");
        PerformanceSDKManager.HuaweiInit();
        PerformanceSDKManager.HuaweiUpdateGameInfo("{\"scene\":7}");
        assertEquals("[{\"scene\":7}]", GameManager.getGameManager().sentGameInfo.toString());
        // The peer is closed before the server, after every vendor's check has passed.
        peer.close();
        service.close();
    }

    @Test
    public void xiaomiCallsDoNothingOffMiui() {
        PerformanceSDKManager.MIInit();
        PerformanceSDKManager.MIUpdateGameInfo("{\"fps\":60}");
        PerformanceSDKManager.MIBattleStart("true");

        assertTrue(b_2.getInstance().listeners.isEmpty());
        assertTrue(a_2.sent.isEmpty());
        assertNull(PerformanceSDKManager.MIQueryDeviceId());
    }
}
