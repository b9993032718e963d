/*
 * Checks the SDK start that Robolectric runs when it creates the manifest's application, then
 * drives the device id step again by hand. A stub game server, shared by the class, is seeded with
 * a settings answer before the start. The test waits for the start's answer through Sdk.awaitStart
 * and checks the id, the registered services and the logged AppLog events. It then polls the cache
 * until the seeded setting arrives. Last, it clears SdkInitializer's static didInitDone flag by
 * reflection and calls handleDid with an empty id and then the real one, idling the main looper to
 * receive the answer.
 */
package gsdk.impl.main.DEFAULT;

import testsupport.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubserver.CoreEndpoints;
import stubserver.StubGameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK start, as a game app gets it: the manifest's SdkApplication starts, and the game's
 * callback receives the device id. Also the README's start command: it prints what the start made.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * One server serves every test in the class; it is started before them and closed after them.
     */
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        // 7 differs from the -1 default used when reading the cache below, so seeing it proves the
        // setting came from this server.
        server.getState().put(CoreEndpoints.SETTINGS, new JSONObject().put("device_register_retry_count", 7));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * True when any event AppLog recorded has this name in its event field; optString gives an
     * empty string for a record without one, which never matches a real name.
     */
    private static boolean hasEvent(String name) {
        for (JSONObject e : AppLog.getEvents()) {
            if (name.equals(e.optString("event"))) return true;
        }
        return false;
    }

    @Test
    public void startRegistersServicesAndHandsTheDeviceIdToTheGame() throws Exception {
        // Robolectric builds the manifest's application before the test body runs, so the start
        // has already begun by this point.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SdkApplication);
        SdkEngineCallback result = Sdk.awaitStart();

        assertEquals(0, result.getCode());
        assertFalse(result.getDid().isEmpty());
        // The id handed to the game must equal the one the main internal service now reports.
        assertEquals(result.getDid(), ModuleManager.INSTANCE.getService(IMainInternalService.class).getDeviceId());
        assertNotNull(ModuleManager.INSTANCE.getService(IRetrofitService.class));
        assertTrue(hasEvent("init_start"));
        assertTrue(hasEvent("launch"));
        assertTrue(hasEvent("gsdk_initialization_success"));

        // With the device id, the remote settings come from the game server into the cache.
        ICacheService cache = ModuleManager.INSTANCE.getService(ICacheService.class);
        // Settings are fetched after the start reports, so this polls every 50 ms for up to 10 s;
        // the assertion after the loop turns a timeout into a failure showing the -1 default.
        long deadline = System.currentTimeMillis() + 10_000;
        while (cache.optInt("device_register_retry_count", -1) != 7 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(7, cache.optInt("device_register_retry_count", -1));

        System.out.println("did: " + result.getDid() + " (code " + result.getCode() + ")");
        StringBuilder services = new StringBuilder();
        // Prints each registered service interface by class name, one per indented line, in the
        // map's own order.
        for (Class<?> api : ModuleManager.INSTANCE.getServices().keySet()) {
            services.append("\n  ").append(api.getName());
        }
        System.out.println("services registered:" + services);

        // A device id callback with an empty id is logged as "-1" and leaves init unfinished
        // until a real id arrives.
        String did = result.getDid();
        // The flag is static, as set(null, ...) requires; clearing it lets the handleDid calls
        // below act as though no id had arrived yet.
        Field done = SdkInitializer.class.getDeclaredField("didInitDone");
        done.setAccessible(true);
        done.set(null, false);

        // Success and failure both go into one list, so any answer at all is counted.
        List<SdkEngineCallback> results = new java.util.ArrayList<>();
        ICallback<SdkEngineCallback> callback = new ICallback<SdkEngineCallback>() {
            @Override
            public void onSuccess(SdkEngineCallback r) {
                results.add(r);
            }

            @Override
            public void onFailed(SdkEngineCallback r) {
                results.add(r);
            }
        };
        // The test thread is the main looper's thread, so answers that handleDid posts there run
        // only when the looper is idled below.
        assertEquals(Looper.getMainLooper(), Looper.myLooper());
        SdkInitializer.INSTANCE.handleDid("", callback);

        // The empty-id event must be the most recent event logged.
        List<JSONObject> events = AppLog.getEvents();
        JSONObject last = events.get(events.size() - 1);
        assertEquals("init_did_cb", last.getString("event"));
        assertEquals("-1", last.getJSONObject("params").getString("did"));
        assertTrue(results.isEmpty());

        SdkInitializer.INSTANCE.handleDid(did, callback);
        // Runs what handleDid posted; exactly one answer, carrying the real id and code 0, shows
        // that the empty call left nothing waiting to be delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(did, results.get(0).getDid());
        assertEquals(0, results.get(0).getCode());
    }
}
