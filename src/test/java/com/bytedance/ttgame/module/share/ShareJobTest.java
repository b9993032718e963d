/*
 * Drives ShareTransferFragment the way the bridge would, by adding it with a request Bundle to a
 * plain Robolectric activity. What the SDK sends back is captured by a GBridgeManager sender that
 * appends each message, tagged with its tunnel, to a static list. The started share intent is
 * answered through the activity's shadow, and the main looper is idled so the answer reaches the
 * fragment and its result reaches the sender. The server settings and a system property are set
 * once for the class, before the SDK is awaited.
 */
package com.bytedance.ttgame.module.share;

import testsupport.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.bytedance.ttgame.module.share.bridge.view.ShareTransferFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import gsdk.impl.main.DEFAULT.SdkApplication;
import stubserver.CoreEndpoints;
import stubserver.StubGameServer;

/**
 * A share requested over the bridge: ShareTransferFragment runs it through ShareModule and the
 * share service, the target app's answer comes back to the fragment, and the result goes to the
 * game on the request's tunnel. One share goes straight to its target and succeeds; one is picked
 * on the dimmed share panel and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        // The settings answer turns on share_behind_enable, which the last step of the test waits
        // to see in the cache.
        server.getState().put(CoreEndpoints.SETTINGS, new JSONObject().put("share_behind_enable", true));
        // Read as the panel dialog's window dim amount, checked at 0.3 when the panel opens; it is
        // cleared afterwards so it does not carry over into other test classes.
        System.setProperty("sdk.config.share_panel_dim_amount", "0.3");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        System.clearProperty("sdk.config.share_panel_dim_amount");
    }

    /**
     * Depth-first search of a view tree for the first Button whose text equals the given text. It
     * returns null when nothing matches, including when the root is neither a Button nor a
     * ViewGroup.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Every message the SDK sends over the bridge in this class, in arrival order; it is never
     * cleared between steps.
     */
    private static final List<JSONObject> events = new java.util.ArrayList<>();

    /**
     * Takes the newest message and checks that it is the share result for the given tunnel. It
     * throws if nothing has been sent yet, so it must follow the idle that delivers the result.
     */
    private static JSONObject lastResult(String tunnel) throws Exception {
        JSONObject last = events.get(events.size() - 1);
        assertEquals(tunnel, last.getString("tunnel"));
        assertEquals("shareResultEvent", last.getString("event"));
        return last.getJSONObject("data");
    }

    @Test
    public void sharesToTheTargetAppAndThroughThePanel() throws Exception {
        Sdk.awaitStart();
        // Each message is stored with its tunnel added, since the tunnel comes separately from the
        // JSON; a message that is not JSON fails the test.
        GBridgeManager.setSender((tunnel, message) -> {
            try {
                events.add(new JSONObject(message).put("tunnel", tunnel));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.installShareTarget(activity, "com.facebook.katana", "com.facebook.ShareActivity");

        Bundle direct = new Bundle();
        direct.putString("tunnel", "share-1");
        // A shareSource names the target directly, so no panel is shown and the target's intent is
        // started at once.
        direct.putInt("shareSource", TTShareItemType.FACEBOOK.getValue());
        direct.putString("title", "Season 2");
        direct.putString("desc", "Join me");
        direct.putString("webPageUrl", "https://game.example/s2");
        activity.getFragmentManager().beginTransaction()
                .add(ShareTransferFragment.getInstance(direct), ShareTransferFragment.TAG).commitNow();
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", sent.getPackage());
        // The text extra is the description, a newline, then the web page url.
        assertEquals("Join me\nhttps://game.example/s2", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Answering RESULT_OK and idling the main looper delivers the answer to the fragment,
        // which is expected to report code 0 on share-1 and remove itself.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lastResult("share-1").getInt("code"));
        assertNull(activity.getFragmentManager().findFragmentByTag(ShareTransferFragment.TAG));

        Bundle panel = new Bundle();
        panel.putString("tunnel", "share-2");
        // userPanel with a panelId opens the panel dialog instead of sharing straight away.
        panel.putBoolean("userPanel", true);
        panel.putString("panelId", "season_panel");
        panel.putString("desc", "Join me");
        activity.getFragmentManager().beginTransaction()
                .add(ShareTransferFragment.getInstance(panel), ShareTransferFragment.TAG).commitNow();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(0.3f, shown.getWindow().getAttributes().dimAmount, 0.001f);
        // Pressing the target's button on the panel starts the same target intent as the direct
        // share did.
        button(shown.getWindow().getDecorView(), "FACEBOOK").performClick();
        sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", sent.getPackage());
        shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject cancelled = lastResult("share-2");
        // A cancelled share reports code 10001 and passes the activity result code on as
        // detailErrorCode.
        assertEquals(10001, cancelled.getInt("code"));
        assertEquals(Activity.RESULT_CANCELED, cancelled.getInt("detailErrorCode"));
        assertNull(activity.getFragmentManager().findFragmentByTag(ShareTransferFragment.TAG));

        ICacheService cache = ModuleManager.INSTANCE.getService(ICacheService.class);
        // The settings value reaches the cache asynchronously, so this polls for up to ten
        // seconds. The loop itself does not fail on timeout; the assertion after it does.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!cache.optBoolean("share_behind_enable", false) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(ModuleManager.INSTANCE.getService(IShareService.class).shareBehindEnable());
    }
}
