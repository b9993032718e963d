/*
 * Walks the rating prompt from a game's side after the SDK start. A fake store package with an
 * activity for market: links is installed, and a callback records show, submit and dismiss in
 * order. The first showRating runs while the stub server has no rating entry, and the test waits
 * for its request plus a short settle to see that nothing shows. Once the server's state holds a
 * title, showRating opens a dialog with that title. A click on submit records submit and dismiss
 * and starts the store page. A third prompt is closed through hideDialog without a submit.
 */
package gsdk.impl.rating.DEFAULT;

import testsupport.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.rating.api.IRatingService;
import com.bytedance.ttgame.module.rating.api.IRatingViewCallback;
import com.bytedance.ttgame.module.rating.impl.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gsdk.impl.main.DEFAULT.SdkApplication;
import stubserver.RatingEndpoints;
import stubserver.StubGameServer;

/**
 * The rating prompt: shown only once the server's rating settings arrive, with their title; its
 * submit opens the app's page in the store; hideDialog closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingJobTest {
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Idles the main looper every 20 ms until the condition holds or 10 s pass; unlike
     * Sdk.idleUntil it does not assert, so callers check afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void showsTheServersPromptAndOpensTheStorePage() throws Exception {
        Sdk.awaitStart();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The store package and an activity that takes VIEW intents for market: links are
        // registered so the submit's intent resolves to the store.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        ComponentName storePage = new ComponentName("com.android.vending", "com.android.vending.StorePage");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(storePage);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(storePage, filter);

        List<String> events = new ArrayList<>();
        IRatingViewCallback callback = new IRatingViewCallback() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onDismiss() {
                events.add("dismiss");
            }

            @Override
            public void onSubmitBtnClick() {
                events.add("submit");
            }
        };
        IRatingService rating = ModuleManager.INSTANCE.getService(IRatingService.class);

        // No rating settings on the server: the prompt stays hidden.
        int requests = server.getRequests().size();
        rating.showRating(activity, callback);
        await(() -> server.getRequests().size() > requests);
        // After the request, 300 ms more of idling give a late answer time to show the dialog
        // before the test asserts that none did.
        long settle = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > settle);
        assertTrue(events.isEmpty());

        // Puts a rating answer on the server, keyed by its endpoint; the title text is what the
        // dialog must show.
        server.getState().put(RatingEndpoints.RATING, new JSONObject().put("title", "Enjoying the new season?"));
        rating.showRating(activity, callback);
        await(() -> events.contains("show"));
        // The latest dialog Robolectric recorded, which is the prompt just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the new season?", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        dialog.findViewById(R.id.submit).performClick();
        // This is asserted with no idling after the click, so the submit and dismiss callbacks run
        // during performClick itself, in this order.
        assertEquals(List.of("show", "submit", "dismiss"), events);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());

        rating.showRating(activity, callback);
        // Four events means this third prompt's show has arrived after the earlier three.
        await(() -> events.size() == 4);
        // hideDialog closes the prompt directly, so only a dismiss follows, with no submit.
        rating.hideDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("show", "submit", "dismiss", "show", "dismiss"), events);
    }
}
