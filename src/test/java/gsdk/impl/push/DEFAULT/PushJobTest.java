/*
 * Follows push through the SDK start, then feeds it two messages and a click as if they came from
 * the push channel. Red badge settings arrive as system properties set before the start. After
 * PushManager reports that push has started, the test reads them back from the push_red_badge
 * preferences. One pass-through message and one plain message go to the push service's onMessage,
 * both with type 2. The notification shown for each is looked up by its message id, and a click on
 * the plain one must start an activity in the app. The monitor's gsdk_push_status records give the
 * status sequence checked last.
 */
package gsdk.impl.push.DEFAULT;

import testsupport.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;
import com.bytedance.push.b;
import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import gsdk.impl.main.DEFAULT.SdkApplication;
import stubserver.StubGameServer;

/**
 * Push as the start runs it: the boot tasks apply the red badge settings and start the push SDK;
 * a pass-through message is shown by PushHelper and a clicked notification opens its intent, each
 * step reported as a gsdk_push_status event.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
        // These are set before the test's start runs; the same values come back in the badge
        // preferences, as true and as a max_show_times of 5.
        System.setProperty("sdk.config.push_red_badge_show", "true");
        System.setProperty("sdk.config.push_red_max_show_time", "5");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        // System properties are JVM-wide, so they are cleared here to keep them out of test
        // classes that run later in the same JVM.
        System.clearProperty("sdk.config.push_red_badge_show");
        System.clearProperty("sdk.config.push_red_max_show_time");
    }

    /**
     * Collects the status values of the monitor records named gsdk_push_status, in record order; a
     * record whose extra has no status counts as 0, optInt's default.
     */
    private static List<Integer> pushStatuses() {
        List<Integer> statuses = new ArrayList<>();
        for (JSONObject record : SDKMonitorUtils.getInstance("<sdk_monitor_app_id>").getRecords()) {
            if ("gsdk_push_status".equals(record.optString("name"))) {
                statuses.add(record.optJSONObject("extra").optInt("status"));
            }
        }
        return statuses;
    }

    @Test
    public void startsPushShowsAPassThroughMessageAndOpensAClickedOne() throws Exception {
        Sdk.awaitStart();
        long deadline = System.currentTimeMillis() + 10_000;
        // Each pass idles the main looper so work posted there can run, then sleeps 20 ms, for up
        // to 10 s; the assertion after the loop turns a timeout into a failure.
        while (!PushManager.Companion.getInstance().isPushStarted() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(PushManager.Companion.getInstance().isPushStarted());

        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences badge = app.getSharedPreferences("push_red_badge", Context.MODE_PRIVATE);
        assertTrue(badge.getBoolean("is_desktop_red_badge_show", false));
        // The arguments are stored as JSON text; the default {} would make getInt throw, so
        // missing arguments also fail here.
        JSONObject args = new JSONObject(badge.getString("desktop_red_badge_args", "{}"));
        assertEquals(5, args.getInt("max_show_times"));
        assertEquals("default_strategy", args.getString("strategy"));

        JSONObject passThrough = new JSONObject().put("id", 11).put("title", "Gift").put("text", "Claim it")
                .put("open_url", "game://gift").put("extra", "e11").put("pass_through", 1);
        JSONObject plain = new JSONObject().put("id", 12).put("title", "Event").put("text", "Starts now").put("extra", "e12");
        // Type 2 is passed in here and must reappear as the intent's push type extra.
        b.getPushService().onMessage(app, 2, passThrough);
        b.getPushService().onMessage(app, 2, plain);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message id 11 doubles as the notification id.
        Notification shown = shadowOf(manager).getNotification(11);
        assertNotNull(shown);
        assertEquals("Gift", shadowOf(shown).getContentTitle().toString());
        // The saved intent is what the notification's pending intent would launch: open_url as its
        // data, and the id, type and extra as extras.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("game://gift", open.getDataString());
        // The id is stored as a long extra, so it is read back with getLongExtra; reading it as an
        // int would not find it.
        assertEquals(11L, open.getLongExtra(PushHelper.EXTRA_PUSH_ID, 0));
        assertEquals(2, open.getIntExtra(PushHelper.EXTRA_PUSH_TYPE, 0));
        assertEquals("e11", open.getStringExtra(PushHelper.EXTRA_PUSH_EXTRA));
        // The plain message, which has no pass_through, is shown too, under id 12.
        assertNotNull(shadowOf(manager).getNotification(12));

        b.getPushService().onNotificationClick(app, 2, plain);
        // Takes the first activity started since the test began; it is null unless the click
        // started one.
        Intent clicked = shadowOf(app).getNextStartedActivity();
        // The click's intent stays inside the app's own package.
        assertEquals(app.getPackageName(), clicked.getPackage());
        assertEquals(12L, clicked.getLongExtra(PushHelper.EXTRA_PUSH_ID, 0));
        assertEquals("e12", clicked.getStringExtra(PushHelper.EXTRA_PUSH_EXTRA));
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        assertTrue((clicked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Exactly three push status records in this order; any extra, missing or reordered status
        // fails.
        assertEquals(List.of(0, 1, 3), pushStatuses());
    }
}
