/*
 * Shares a replay twice through the screen-record service and checks the share results and the
 * notes the stub server receives. Sharing behind is switched on by server settings, which the SDK
 * copies into its cache asynchronously, so the test waits on the cache before using it. The first
 * share fails because no share target is installed; after the test registers one, the behind share
 * starts that target's activity for a result, and the test feeds back RESULT_OK through the share
 * service. Both shares, the failed one included, must reach the server as identical notes.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTShareDownloadStatus;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.entity.TTSharePermissionType;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.entity.TTShareStatus;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.CoreEndpoints;
import stubserver.ReplayShareEndpoints;
import stubserver.StubGameServer;
import testsupport.Sdk;

/**
 * A player shares replays, a local file and one on the server, to the short-video app, in front
 * and behind: in front before the app is installed, which fails as such, behind once it is, which
 * succeeds when the app answers; the game server notes each share.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayShareTest {
    /**
     * Its own server, separate from the highlight tests, since this class serves only the share
     * setting.
     */
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        // share_behind_enable is the only setting this class serves.
        server.getState().put(CoreEndpoints.SETTINGS, new JSONObject().put("share_behind_enable", true));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void sharesToTheShortVideoAppAndTellsTheServer() throws Exception {
        ScreenRecordTests.awaitStart();
        // player-2 is the open id each server note must carry.
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setUniqueId("player-2");
        IScreenRecordService replay = ModuleManager.INSTANCE.getService(IScreenRecordService.class);
        ICacheService cache = ModuleManager.INSTANCE.getService(ICacheService.class);
        // Settings reach the cache after start, so the behind-share switch is awaited before it is
        // checked.
        ScreenRecordTests.await(() -> cache.optBoolean("share_behind_enable", false));
        assertTrue(replay.shareBehindEnable());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty local replay file, created so its path exists for the front share.
        File video = new File(game.getCacheDir(), "replay.mp4");
        assertTrue(video.createNewFile());
        List<TTShareResult> shared = new CopyOnWriteArrayList<>();
        // Only share results are kept; status, download and permission events are ignored.
        TTShareEventCallback callback = new TTShareEventCallback() {
            @Override
            public void onShareResultEvent(TTShareResult result) {
                shared.add(result);
            }

            @Override
            public void onStatusEvent(TTShareStatus status) {
            }

            @Override
            public void onDownloadEvent(TTShareDownloadStatus status, String percent, TTShareModel model) {
            }

            @Override
            public void onPermissionGrantedEvent(TTSharePermissionType type, TTShareModel content, String permission) {
            }
        };
        // Front share of the local file with server 9, role role-7 and one hashtag in a mutable
        // list.
        replay.shareVideo(game, video.getPath(), "7001", "share-1", 9, "role-7", new ArrayList<>(Collections.singletonList("#win")), callback);
        ScreenRecordTests.await(() -> shared.size() == 1);
        assertFalse(shared.get(0).getError().isSuccess());
        // Extra code 10003 is what the failed share reports while no share target is installed.
        assertEquals(10003, shared.get(0).getError().getExtraErrorCode());

        // Registers an activity of the target package, so the next share finds it.
        Sdk.installShareTarget(game, "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.ShareActivity");
        replay.shareVideoBehind(game, "https://cdn.game.example/replay.mp4", "7001", "share-2", 9, "role-7", "Ace", null, true, callback);
        // The behind share starts the target's activity for a result; its request code is needed
        // to answer it.
        ShadowActivity.IntentForResult sent = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.ss.android.ugc.aweme", sent.intent.getPackage());
        // Answers the share with RESULT_OK and no data, as the target app would, which completes
        // the second result.
        ModuleManager.INSTANCE.getService(IShareService.class).handleShareResultOnActivityResult(sent.requestCode, Activity.RESULT_OK, null);
        // The list must be live, since it is awaited to grow; notes arrive on the server's own
        // schedule, not with the results.
        List<JSONObject> notes = ReplayShareEndpoints.INSTANCE.shares(server);
        ScreenRecordTests.await(() -> shared.size() == 2 && notes.size() == 2);
        assertTrue(shared.get(1).getError().isSuccess());
        // Both notes, the failed share's too, carry the player's open id and role, with the server
        // id as a string although it was passed as int 9.
        for (JSONObject note : notes) {
            assertEquals("{\"sdk_open_id\":\"player-2\",\"role_id\":\"role-7\",\"server_id\":\"9\"}", note.toString());
        }
    }
}
