/*
 * A Robolectric test drives the upgrade service's V1 and V2 force-upgrade checks against a stub
 * game server that is started once for the class. The test changes the server's shared state map
 * between calls: first a newer version, then the app's own version, then no latest entry. Each
 * answer is gathered through the registered callback collector. Finally the test closes the server
 * and counts the logged "gsdk_upgrade_check" events to check the retries.
 */
package com.bytedance.ttgame.module.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.upgrade.api.IUpgradeService;
import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubGameServer;
import stubserver.UpgradeEndpoints;

/**
 * Job 1: the upgrade checks (V1 and V2) from the started SDK, against the server's latest version
 * (the app is versionCode 1, "1.0"), and the retries after the server's error code -10.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    /**
     * Shared by every test in the class, because it is created in startServer and closed in
     * stopServer.
     */
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void checksAgainstTheServersVersionAndRetriesAfterItsErrorCode() throws Exception {
        UpgradeTestSupport.awaitStart();
        IUpgradeService upgrade = ModuleManager.INSTANCE.getService(IUpgradeService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeTestSupport.Results results = new UpgradeTestSupport.Results();
        // The callback is registered before any check, so that every answer below reaches the
        // collector.
        upgrade.setUpgradeCallBack(results);
        // Before a check has offered an upgrade, starting one does nothing.
        upgrade.startForceUpgrade(activity);

        // version_code 2 is above the app's versionCode 1, so an upgrade is offered, and
        // force_update 1 marks it as forced.
        server.getState().put(UpgradeEndpoints.LATEST, new JSONObject().put("version_code", 2).put("version_name", "1.1")
                .put("url", "https://store.example/game").put("text", "Fixes").put("force_update", 1));
        // The answer call runs the given call and returns what reached the callback, which is cast
        // here to a check result.
        UpgradeCheckResult v1 = (UpgradeCheckResult) results.answer(() -> upgrade.tryForceUpgrade(activity));
        assertEquals("1.1", v1.getVersion());
        assertEquals("Fixes", v1.getText());
        assertTrue(v1.getForceUpdate());
        // force update type 0: the range becomes "0" up to the offered version
        assertEquals("0", v1.getMinVersion());
        assertEquals("1.1", v1.getMaxVersion());
        UpgradeCheckResult v2 = (UpgradeCheckResult) results.answer(() -> upgrade.tryForceUpgradeV2(activity));
        assertEquals("1.1", v2.getVersion());
        assertEquals("https://store.example/game", v2.getUrl());

        // version_code 1 equals the app's own version, and the test expects error -380002 from
        // both V1 and V2.
        server.getState().put(UpgradeEndpoints.LATEST, new JSONObject().put("version_code", 1).put("version_name", "1.0")
                .put("url", "https://store.example/game").put("text", "Fixes"));
        assertEquals(-380002, ((GSDKError) results.answer(() -> upgrade.tryForceUpgrade(activity))).getCode());
        assertEquals(-380002, ((GSDKError) results.answer(() -> upgrade.tryForceUpgradeV2(activity))).getCode());

        // With no latest entry the test expects error -380003, carrying the server's code -10 as
        // its extra code.
        server.getState().remove(UpgradeEndpoints.LATEST);
        GSDKError error = (GSDKError) results.answer(() -> upgrade.tryForceUpgrade(activity));
        assertEquals(-380003, error.getCode());
        assertEquals(-10, error.getExtraErrorCode());
        error = (GSDKError) results.answer(() -> upgrade.tryForceUpgradeV2(activity));
        assertEquals(-380003, error.getCode());
        assertEquals(-10, error.getExtraErrorCode());

        // After code -10 a failed V2 request is retried five times; only the last failure is told.
        server.close();
        // Earlier checks already logged events, so this baseline count keeps only the events of
        // the next call.
        int reports = UpgradeTestSupport.events("gsdk_upgrade_check").size();
        error = (GSDKError) results.answer(() -> upgrade.tryForceUpgradeV2(activity));
        assertEquals(-380003, error.getCode());
        // The server is closed, so no server code comes back and the extra code is -1 instead of
        // -10.
        assertEquals(-1, error.getExtraErrorCode());
        List<JSONObject> checks = UpgradeTestSupport.events("gsdk_upgrade_check");
        assertEquals(6, checks.size() - reports);
        for (int i = 0; i < 6; i++) {
            // The six new events should carry error_count 1, 2, 3, 4, 5 and then 0, because
            // (5+1)%6 is 0 for the last one.
            assertEquals((i + 1) % 6, checks.get(reports + i).getInt("error_count"));
        }
    }
}
