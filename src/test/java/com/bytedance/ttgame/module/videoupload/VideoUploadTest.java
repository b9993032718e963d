/*
 * Exercises IVideoUploadService end to end under Robolectric: album access through the permission
 * and picker activities, uploads with pause, resume and cancel, review requests, batch play-url
 * lookups, deletion, and the same jobs called as JSON through GBridgeManager. Each test starts
 * from a fresh app, so startAndLogIn puts a logged-in identity in front of the config service
 * before the upload service is fetched. Test files are random bytes written to the cache dir.
 * Listeners and callbacks keep their outcome in atomic references, and await idles the main looper
 * until that outcome appears. Uploaded bytes, review strategies and deletions are checked against
 * VideoUploadEndpoints' record on StubGameServer.
 */
package com.bytedance.ttgame.module.videoupload;

import testsupport.Sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.module.videoupload.api.BatchGetResult;
import com.bytedance.ttgame.module.videoupload.api.BatchGetVideosConfig;
import com.bytedance.ttgame.module.videoupload.api.CodecType;
import com.bytedance.ttgame.module.videoupload.api.Definition;
import com.bytedance.ttgame.module.videoupload.api.DeleteVideoConfig;
import com.bytedance.ttgame.module.videoupload.api.FormatType;
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadListener;
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadService;
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask;
import com.bytedance.ttgame.module.videoupload.api.NetState;
import com.bytedance.ttgame.module.videoupload.api.RequestReviewConfig;
import com.bytedance.ttgame.module.videoupload.api.VideoAccessResult;
import com.bytedance.ttgame.module.videoupload.api.VideoUploadAccessType;
import com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig;
import com.bytedance.ttgame.module.videoupload.api.VideoUploadResult;

import gsdk.impl.main.DEFAULT.SdkApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubGameServer;
import stubserver.VideoUploadEndpoints;

/**
 * The video upload jobs as a game calls them, through the registered IVideoUploadService and the
 * GBridge module, against the stand-in game server and upload host.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest {
    /**
     * Returned as the unique id by the config proxy set up before each test.
     */
    private static final String OPEN_ID = "open-7";
    private static StubGameServer server;
    private IVideoUploadService service;
    private Activity game;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Waits for the start, logs the player in and opens the game's activity. */
    @Before
    public void startAndLogIn() throws Exception {
        Sdk.awaitStart();
        // Robolectric makes a new app, with new services, for each test method while the boot
        // tasks ran once: the logged-in state that the account module keeps is set here.
        IGameSdkConfigService config = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
        // The original service is read before the proxy is registered, so calls other than the two
        // overridden ones go to it rather than back into the proxy.
        ModuleManager.INSTANCE.registerService(IGameSdkConfigService.class, (IGameSdkConfigService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IGameSdkConfigService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getUniqueId")) return OPEN_ID;
                    if (method.getName().equals("getAccessToken")) return "token-7";
                    return method.invoke(config, args);
                }));
        service = ModuleManager.INSTANCE.getService(IVideoUploadService.class);
        assertTrue(service instanceof Proxy__VideoUploadService);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls for up to twenty seconds and fails inside the loop as soon as the time is up. It idles
     * the main looper every 5 ms so callbacks posted there get delivered.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Writes size random bytes seeded with size, so the same size always gives the same content.
     * The bytes are not a media file, so media details come from ShadowMediaMetadataRetriever
     * where a test needs them.
     */
    private static File video(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] read(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /** Records what an upload tells its listener; onUploading may act on the task. */
    private static class Listener implements IVideoUploadListener {
        /**
         * Holds the last outcome, which is the result, the error, or the string "cancelled"; it
         * stays null until the task ends.
         */
        final AtomicReference<Object> outcome = new AtomicReference<>();
        /**
         * Written by the upload's callbacks and read by the test thread while it waits, hence the
         * copy-on-write list.
         */
        final List<Long> progress = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that a replacement made by the test thread is seen by the next progress
         * callback.
         */
        volatile Runnable onUploading = () -> { };

        @Override
        public void onVideoUploadComplete(VideoUploadResult result) {
            outcome.set(result);
        }

        @Override
        public void onVideoUploading(long percent, NetState netState) {
            // Acts first, so a waiter that sees the progress also sees what onUploading did.
            onUploading.run();
            progress.add(percent);
        }

        @Override
        public void onVideoUploadFailed(GSDKError error, String vid) {
            outcome.set(error);
        }

        @Override
        public void onCancel() {
            outcome.set("cancelled");
        }
    }

    /**
     * Starts an upload of the file with role-1 and the file name, then waits for any outcome. The
     * cast fails if the upload ended in an error or a cancel.
     */
    private VideoUploadResult upload(File file, Listener listener) throws Exception {
        IVideoUploadTask task = service.uploadVideoWithConfig(game, new VideoUploadConfig(
                1, file.getPath(), 3, "role-1", "{}", file.getName(), null, listener));
        task.start();
        await(() -> listener.outcome.get() != null);
        return (VideoUploadResult) listener.outcome.get();
    }

    /**
     * Keeps whichever of a VideoAccessResult or an error the access call reports.
     */
    private static class Access implements IVideoUploadService.VideoAccessCallback {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onAccessSuccess(VideoAccessResult r) {
            result.set(r);
        }

        @Override
        public void onAccessFail(GSDKError error) {
            result.set(error);
        }
    }

    /**
     * accessVideoWithType first starts ProxyPermissionActivity from the game activity. Building
     * that activity from the same intent makes it request the permission, which the test then
     * answers.
     */
    private ProxyPermissionActivity askedPermission(VideoUploadAccessType type, Access callback) {
        service.accessVideoWithType(game, type, callback);
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(ProxyPermissionActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(ProxyPermissionActivity.class, ask).setup().get();
    }

    @Test
    public void picksAVideoFromTheAlbumAfterThePermissionIsGranted() throws Exception {
        File file = video("picked.mp4", 4096);
        // The shadow retriever answers for this path only, giving the width, height and mime type
        // the access result is expected to carry.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        Access callback = new Access();

        ProxyPermissionActivity ask = askedPermission(VideoUploadAccessType.VIDEO_UPLOAD_ACCESS_ALBUM, callback);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        // The grant is made before the result is delivered, so permission checks after it see
        // storage as granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(storage);
        ask.onRequestPermissionsResult(VideoUploadService.REQUEST_CODE_PERMISSION, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ask.isFinishing());
        // Idling lets the game activity start VideoAccessActivity, whose intent the next line
        // picks up.
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(game).getNextStartedActivity();
        VideoAccessActivity access = Robolectric.buildActivity(VideoAccessActivity.class, open).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(access).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // Returning the file's uri as the picked video ends the flow, and the callback gets the
        // file path with the metadata set above.
        shadowOf(access).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new VideoAccessResult(file.getPath(), 640, 360, "video/mp4", 4.0), callback.result.get());
        assertTrue(access.isFinishing());
    }

    @Test
    public void aRefusedAlbumPermissionFailsAndTellsWhyStorageIsNeeded() {
        Access callback = new Access();
        ProxyPermissionActivity ask = askedPermission(VideoUploadAccessType.VIDEO_UPLOAD_ACCESS_ALBUM, callback);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // With a rationale due, the toast is expected to carry the refused-once text.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(storage[0], true);
        ask.onRequestPermissionsResult(VideoUploadService.REQUEST_CODE_PERMISSION, storage,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-502001, ((GSDKError) callback.result.get()).getCode());
        assertEquals(ask.getString(com.bytedance.ttgame.gsdk_base_utils.R.string.gsdk_permission_file_refused_once), ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void uploadsTwoVideosPausingOneAndCancelsAThird() throws Exception {
        File big = video("big.mp4", 700 * 1024);
        File small = video("small.mp4", 100 * 1024);
        // The first video is paused at its first progress and started again.
        Listener paused = new Listener();
        AtomicReference<IVideoUploadTask> task = new AtomicReference<>();
        // The task is stored after the listener is built, so the listener reaches it through the
        // reference. Pausing on the first progress call stops the upload before it completes.
        paused.onUploading = () -> task.get().pause();
        task.set(service.uploadVideoWithConfig(game, new VideoUploadConfig(
                1, big.getPath(), 3, "role-1", null, "big", null, paused)));
        task.get().start();
        await(() -> !paused.progress.isEmpty());
        paused.onUploading = () -> { };
        // After the pause hook is cleared, a short wait confirms that the paused task reports no
        // outcome on its own.
        Thread.sleep(100);
        assertNull(paused.outcome.get());
        task.get().start();
        await(() -> paused.outcome.get() != null);
        VideoUploadResult first = (VideoUploadResult) paused.outcome.get();
        VideoUploadResult second = upload(small, new Listener());

        assertEquals(0, first.getCode());
        assertEquals(VideoUploadEndpoints.REVIEW_PENDING, first.getReviewStatus());
        assertEquals(List.of(73L), paused.progress);
        // The server's stored bytes equal each file's bytes, so pausing and starting again neither
        // drops nor repeats data, and the two uploads in a row keep separate vids.
        assertArrayEquals(read(big), VideoUploadEndpoints.INSTANCE.videos(server).get(first.getVid()).getBytes());
        assertArrayEquals(read(small), VideoUploadEndpoints.INSTANCE.videos(server).get(second.getVid()).getBytes());

        Listener cancelled = new Listener();
        task.set(service.uploadVideoWithConfig(game, new VideoUploadConfig(
                1, big.getPath(), 3, "role-1", null, "big", null, cancelled)));
        // The hook is set after the task exists and before start, so the cancel fires on the first
        // progress report and the listener gets onCancel.
        cancelled.onUploading = () -> task.get().cancel();
        task.get().start();
        await(() -> cancelled.outcome.get() != null);
        assertEquals("cancelled", cancelled.outcome.get());

        Listener empty = new Listener();
        // An empty path returns no task and reports -500001 to the listener before the call
        // returns, which is why no wait is needed here.
        assertNull(service.uploadVideoWithConfig(game, new VideoUploadConfig(
                1, "", 3, "role-1", null, null, null, empty)));
        assertEquals(-500001, ((GSDKError) empty.outcome.get()).getCode());
    }

    @Test
    public void requestsAReviewOfTheOwnVideoOnly() throws Exception {
        String vid = upload(video("review.mp4", 2048), new Listener()).getVid();
        AtomicReference<Object[]> result = new AtomicReference<>();
        // A review of the player's own upload passes a GSDKError with code 0 alongside the status,
        // and the server records the requested strategy.
        service.requestReview(new RequestReviewConfig("role-1", 3, vid, 2, null, null, "title"),
                (error, status) -> result.set(new Object[]{error, status}));
        await(() -> result.get() != null);
        assertEquals(0, ((GSDKError) result.get()[0]).getCode());
        assertEquals(VideoUploadEndpoints.REVIEW_PENDING, result.get()[1]);
        assertEquals(2, VideoUploadEndpoints.INSTANCE.videos(server).get(vid).getStrategy());

        result.set(null);
        // An unknown vid fails with -500006 and carries the server's CODE_NO_VIDEO as the extra
        // error code.
        service.requestReview(new RequestReviewConfig("role-1", 3, "v-unknown", 1, null, null, null),
                (error, status) -> result.set(new Object[]{error, status}));
        await(() -> result.get() != null);
        GSDKError error = (GSDKError) result.get()[0];
        assertEquals(-500006, error.getCode());
        assertEquals(VideoUploadEndpoints.CODE_NO_VIDEO, error.getExtraErrorCode());
    }

    /**
     * Requests play urls for role-1 as H265, 480p and HLS, and waits for either callback. It
     * returns null when the batch failed instead of throwing.
     */
    private List<BatchGetResult> batchGet(String... vids) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        service.batchGetVideosWithConfig(vids, new BatchGetVideosConfig("role-1", 3, CodecType.H265,
                Definition.V480P, FormatType.HLS, true), new IVideoUploadService.VideoBatchGetCallback() {
            @Override
            public void onBatchSuccess(List<BatchGetResult> results) {
                result.set(results);
            }

            @Override
            public void onBatchError(GSDKError error) {
                result.set(error);
            }
        });
        await(() -> result.get() != null);
        @SuppressWarnings("unchecked")
        List<BatchGetResult> results = result.get() instanceof List ? (List<BatchGetResult>) result.get() : null;
        return results;
    }

    @Test
    public void getsPlayUrlsOfUploadedVideos() throws Exception {
        String a = upload(video("a.mp4", 1000), new Listener()).getVid();
        String b = upload(video("b.mp4", 3000), new Listener()).getVid();
        // The unknown vid in the middle is dropped from the results, and the others keep the order
        // they were asked in.
        List<BatchGetResult> results = batchGet(a, "v-unknown", b);
        assertEquals(2, results.size());
        assertEquals(a, results.get(0).getVid());
        assertEquals(b, results.get(1).getVid());
        assertEquals(1, results.get(1).getVideoInfos().size());
        assertEquals("480p", results.get(1).getVideoInfos().get(0).getMetaData().getResolution());
        assertEquals("h265", results.get(1).getVideoInfos().get(0).getMetaData().getCodec());
        // The original size equals the file's 3000 bytes, and the main url ends in the vid
        // followed by the 480p HLS name.
        assertEquals(3000, results.get(1).getOriginalVideoInfo().getMetaData().getSize());
        assertTrue(results.get(1).getVideoInfos().get(0).getMainURL().endsWith(b + "/480p.hls"));
    }

    @Test
    public void deletesAVideo() throws Exception {
        String vid = upload(video("gone.mp4", 1000), new Listener()).getVid();
        AtomicReference<GSDKError> result = new AtomicReference<>();
        // Deleting reports a single GSDKError, where code 0 means done. After that a batch lookup
        // of the vid fails, so batchGet returns null.
        service.deleteVideo(new DeleteVideoConfig(vid, "role-1", 3), result::set);
        await(() -> result.get() != null);
        assertEquals(0, result.get().getCode());
        assertNull(batchGet(vid));

        result.set(null);
        // Deleting the same vid a second time fails with -500008.
        service.deleteVideo(new DeleteVideoConfig(vid, "role-1", 3), result::set);
        await(() -> result.get() != null);
        assertEquals(-500008, result.get().getCode());
    }

    @Test
    public void theEngineUploadsReviewsListsAndDeletesThroughTheBridge() throws Exception {
        // Read by await on the test thread while the SDK adds messages to it.
        List<JSONObject> toEngine = new CopyOnWriteArrayList<>();
        GBridgeManager.setSender((tunnel, message) -> {
            try {
                toEngine.add(new JSONObject(message));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        });
        String tunnel = GBridgeManager.DEFAULT_TUNNEL;
        File file = video("bridge.mp4", 600 * 1024);
        // Bridge calls nest the job's fields under params.params; reviewStrategy 3 is later found
        // on the server's record of the video.
        JSONObject params = new JSONObject().put("videoFilePath", file.getPath()).put("roleID", "role-2")
                .put("serverID", 4).put("reviewStrategy", 3).put("videoTitle", "bridged");
        JSONObject created = new JSONObject(GBridgeManager.call(tunnel,
                new JSONObject().put("callName", "uploadVideoWithConfig").put("params", new JSONObject().put("params", params)).toString()));
        // The call answers at once with a task id, which startTask needs; an unknown id gives -1
        // and the real one gives 0.
        String taskID = created.getString("result");
        assertEquals(-1, new JSONObject(GBridgeManager.call(tunnel,
                "{\"callName\":\"startTask\",\"params\":{\"taskID\":\"nope\"}}")).getInt("result"));
        assertEquals(0, new JSONObject(GBridgeManager.call(tunnel,
                new JSONObject().put("callName", "startTask").put("params", new JSONObject().put("taskID", taskID)).toString())).getInt("result"));
        // Progress and completion arrive as bridge events: first a detail event with progress 85,
        // then the completion, whose data carries the code and the vid.
        await(() -> toEngine.stream().anyMatch(m -> "uploadTaskCompletionEvent".equals(m.optString("event"))));

        assertEquals("uploadTaskDetailEvent", toEngine.get(0).getString("event"));
        assertEquals(85, toEngine.get(0).getJSONObject("data").getInt("progress"));
        JSONObject done = toEngine.get(1).getJSONObject("data");
        assertEquals(0, done.getInt("code"));
        String vid = done.getString("vid");
        assertEquals(3, VideoUploadEndpoints.INSTANCE.videos(server).get(vid).getStrategy());

        // Clearing before each call makes index 0 the reply to that call, matched by its
        // callbackId.
        toEngine.clear();
        GBridgeManager.call(tunnel, new JSONObject().put("callName", "fetchBatchVideoURLWithConfig").put("callbackId", "c1")
                .put("params", new JSONObject().put("params", new JSONObject().put("vids", new JSONArray().put(vid))
                        .put("roleID", "role-2").put("resolutionType", 3))).toString());
        await(() -> !toEngine.isEmpty());
        JSONObject batch = toEngine.get(0);
        assertEquals("c1", batch.getString("callbackId"));
        // The batch result comes as a JSON string inside data, so it is parsed again;
        // resolutionType 3 is expected to yield 720p.
        JSONArray listed = new JSONArray(batch.getJSONObject("data").getString("result"));
        assertEquals(vid, listed.getJSONObject(0).getString("vid"));
        assertEquals("720p", listed.getJSONObject(0).getJSONArray("videoInfos").getJSONObject(0)
                .getJSONObject("video_meta").getString("definition"));

        toEngine.clear();
        GBridgeManager.call(tunnel, new JSONObject().put("callName", "deleteVideo").put("callbackId", "c2")
                .put("params", new JSONObject().put("params", new JSONObject().put("vid", vid).put("roleID", "role-2"))).toString());
        await(() -> !toEngine.isEmpty());
        assertTrue(toEngine.get(0).getJSONObject("data").getBoolean("isSuccess"));
        assertNull(VideoUploadEndpoints.INSTANCE.videos(server).get(vid));
        // An unknown callName is answered synchronously with GBridgeManager.CODE_NO_METHOD.
        assertEquals(GBridgeManager.CODE_NO_METHOD, new JSONObject(GBridgeManager.call(tunnel, "{\"callName\":\"nope\"}")).getInt("code"));
    }
}
