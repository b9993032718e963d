/*
 * Shows the upgrade dialog from real V1 and V2 checks and presses its buttons through
 * ShadowAlertDialog, while StubGameServer offers version 1.1 with both a store url and a backup
 * url. Which url opens depends on what the device can resolve. handle registers an activity for a
 * chosen url, opened pops the next started intent, and lastChoice reads the cancel flag of the
 * latest dialog choice event.
 */
package com.bytedance.ttgame.module.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.upgrade.api.IUpgradeService;
import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubGameServer;
import stubserver.UpgradeEndpoints;

/** Jobs 2 and 3: the default dialog's choices, and a game's own dialog, from the started SDK. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    private static final String STORE_URL = "https://store.example/game";
    private static final String H5_URL = "https://game.example/download";

    private static StubGameServer server;
    private IUpgradeService upgrade;
    private Activity activity;
    private final UpgradeTestSupport.Results results = new UpgradeTestSupport.Results();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        server.getState().put(UpgradeEndpoints.LATEST, new JSONObject().put("version_code", 2).put("version_name", "1.1")
                .put("url", STORE_URL).put("backup_url", H5_URL).put("text", "Fixes").put("force_update", 0));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void start() throws Exception {
        UpgradeTestSupport.awaitStart();
        upgrade = ModuleManager.INSTANCE.getService(IUpgradeService.class);
        // Each test gets the service again, hands it the shared Results callback and builds a new
        // activity.
        upgrade.setUpgradeCallBack(results);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An app on the device opens the url. */
    private void handle(String url) {
        // Registering a default activity for an ACTION_VIEW intent on the url lets the package
        // manager resolve it, so the dialog can open that url.
        ResolveInfo info = new ResolveInfo();
        info.isDefault = true;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.example";
        info.activityInfo.name = "store.example.Details";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private void choose(int button) {
        // Idling the main looper lets the click's work, such as starting an activity, run before
        // the test checks for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opened() {
        // Consumes the started intent, so each call sees only activities started since the
        // previous one; null means nothing was opened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private static int lastChoice() throws Exception {
        List<JSONObject> choices = UpgradeTestSupport.events("gsdk_upgrade_dialog_choice");
        // The newest choice: 0 for the start button, 1 for cancel.
        return choices.get(choices.size() - 1).getInt("cancel");
    }

    @Test
    public void defaultDialogOpensTheStoreTheUrlOrTheH5Page() throws Exception {
        results.answer(() -> upgrade.tryForceUpgradeV2(activity));
        assertEquals("Fixes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With nothing able to open the store url, the positive button falls back to the backup
        // url.
        choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(H5_URL, opened());

        handle(STORE_URL);
        results.answer(() -> upgrade.tryForceUpgradeV2(activity));
        choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE_URL, opened());

        // Resolvers accumulate, so the store url and this page are now both resolvable; in that
        // case the V1 dialog is expected to open the page built from the package name.
        String playPage = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        handle(playPage);
        results.answer(() -> upgrade.tryForceUpgrade(activity));
        choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(playPage, opened());
        assertEquals(0, lastChoice());

        results.answer(() -> upgrade.tryForceUpgrade(activity));
        // The negative button opens nothing and logs cancel 1.
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertNull(opened());
        assertEquals(1, lastChoice());
    }

    @Test
    public void customDialogGetsTheResultAndTheGameStartsOrCancels() throws Exception {
        handle(STORE_URL);
        List<UpgradeCheckResult> shown = new ArrayList<>();
        upgrade.setCustomDialog(shown::add);

        // Started before any check, it checks first.
        upgrade.startForceUpgradeV2(activity);
        // Peeks rather than pops, so opened can still take the intent next.
        UpgradeTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(STORE_URL, opened());

        UpgradeCheckResult result = (UpgradeCheckResult) results.answer(() -> upgrade.tryForceUpgradeV2(activity));
        // Only the result of the explicit check reaches the custom dialog, and it is the same
        // result the callback got; no default dialog is shown.
        assertEquals(List.of(result), shown);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With a result already known, startForceUpgradeV2 is expected to open the store url
        // without any waiting.
        upgrade.startForceUpgradeV2(activity);
        assertEquals(STORE_URL, opened());
        assertEquals(0, lastChoice());
        upgrade.cancelUpgrade();
        assertEquals(1, lastChoice());
    }
}
