/*
 * Exercises the download service of the started SDK against files served by StubGameServer. It
 * covers a throttled single task that is paused, resumed with a Range request and deleted;
 * failures for a missing file and an ftp URL; a two-file task that fails one file and restarts it
 * on a connectivity broadcast; and the running-task limit read from settings and clamped. Each
 * file is put into the server state by name before it is fetched. Listener callbacks are recorded
 * in Events, so the test thread can poll for them.
 */
package com.bytedance.ttgame.module.download;

import testsupport.Sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.download.api.DownloadConfig;
import com.bytedance.ttgame.module.download.api.DownloadData;
import com.bytedance.ttgame.module.download.api.DownloadMultiConfig;
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo;
import com.bytedance.ttgame.module.download.api.IDownloadListener;
import com.bytedance.ttgame.module.download.api.IDownloadMultiTask;
import com.bytedance.ttgame.module.download.api.IDownloadService;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import gsdk.impl.main.DEFAULT.SdkApplication;
import stubserver.CoreEndpoints;
import stubserver.DownloadEndpoints;
import stubserver.StubGameServer;

/** The download service as a game gets it from the started SDK, fetching from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Started once for the class. The settings are stored before any test starts the SDK.
     */
    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        // The download settings, under DownloadService.SETTINGS_ID, set the limit of 8 that the
        // third test waits for.
        server.getState().put(CoreEndpoints.SETTINGS, new JSONObject()
                .put(DownloadService.SETTINGS_ID, new JSONObject().put("max_downloading_task_count", 8)));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private static IDownloadService startedService() throws Exception {
        Sdk.awaitStart();
        return ModuleManager.INSTANCE.getService(IDownloadService.class);
    }

    /**
     * Seeding Random with the size makes the content the same for a given size. The bytes are
     * stored under FILE_PREFIX plus the name and returned for comparison with the file on disk.
     */
    private static byte[] serve(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        server.getState().put(DownloadEndpoints.FILE_PREFIX + name, bytes);
        return bytes;
    }

    /**
     * Joins the server base URL, the FILES path and the file name.
     */
    private static String url(String name) {
        return server.getBaseUrl() + DownloadEndpoints.FILES + "/" + name;
    }

    /** Each event of a listener as it came: the last payload and the time of the first. */
    private static class Events<T> {
        /**
         * Keyed by event name. Each callback overwrites the payload, so only the latest payload of
         * an event is kept. Concurrent maps are used because callbacks arrive on download threads
         * while the test thread polls.
         */
        final Map<String, T> last = new ConcurrentHashMap<>();
        final Map<String, Long> firstAt = new ConcurrentHashMap<>();

        void on(String event, T info) {
            // putIfAbsent keeps the first arrival time, which the throttle check compares.
            firstAt.putIfAbsent(event, System.currentTimeMillis());
            last.put(event, info);
        }

        /**
         * Polls every 20 ms for up to 20 s and fails with the event names seen so far. It returns
         * at once if the event has already come, even if that was earlier.
         */
        T await(String event) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 20_000;
            while (!last.containsKey(event) && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertTrue("no " + event + " in " + last.keySet(), last.containsKey(event));
            return last.get(event);
        }
    }

    /**
     * Maps each single-task callback to the key that await looks for: "failed" and "delete" here.
     */
    private static class TaskEvents extends Events<DownloadStatusInfo> implements IDownloadListener {
        public void onStart(DownloadStatusInfo info) { on("start", info); }
        public void onPause(DownloadStatusInfo info) { on("pause", info); }
        public void onProgress(DownloadStatusInfo info) { on("progress", info); }
        public void onSuccess(DownloadStatusInfo info) { on("success", info); }
        public void onFailed(DownloadStatusInfo info) { on("failed", info); }
        public void onDelete(DownloadStatusInfo info) { on("delete", info); }
    }

    /**
     * The multi-task keys are "fail" and "cancel", not the single-task names.
     */
    private static class MultiEvents extends Events<DownloadMultiInfo> implements IDownloadMultiListener {
        public void OnMultiStart(DownloadMultiInfo info) { on("start", info); }
        public void OnMultiPause(DownloadMultiInfo info) { on("pause", info); }
        public void OnMultiProgress(DownloadMultiInfo info) { on("progress", info); }
        public void OnMultiSuccess(DownloadMultiInfo info) { on("success", info); }
        public void OnMultiFail(DownloadMultiInfo info) { on("fail", info); }
        public void OnMultiCancel(DownloadMultiInfo info) { on("cancel", info); }
    }

    @Test
    public void taskPausesWithinItsSpeedLimitResumesFromItsPartThenIsDeleted_andABadUrlFails() throws Exception {
        IDownloadService service = startedService();
        Context app = RuntimeEnvironment.getApplication();
        byte[] bytes = serve("a.bin", 128 * 1024);
        File dir = new File(app.getFilesDir(), "dl");
        String url = url("a.bin");
        TaskEvents events = new TaskEvents();
        // A 128 KiB file at a limit of 64 KiB/s takes about two seconds, leaving time to pause it
        // midway.
        service.startDownload(new DownloadConfig.Builder(app, url).setFilePath(dir.getPath())
                .setThrottleNetSpeed(64 * 1024).build(), events);

        events.await("progress");
        service.pauseDownload(url);
        events.await("pause");
        // 64 KiB at 64 KiB/s: the first flush comes no sooner than the limit allows.
        assertTrue(events.firstAt.get("progress") - events.firstAt.get("start") >= 800);
        DownloadData paused = service.queryDownloadInfo(url);
        assertEquals(DownloadStatusInfo.STATUS_PAUSED, paused.getStatus());
        assertTrue(paused.getDownloadedSize() < bytes.length);

        // Sets the task's speed limit to 0 before resuming it.
        service.setThrottleNetSpeed(url, 0);
        service.resumeDownload(url);
        DownloadStatusInfo done = events.await("success");
        File file = new File(dir, "a.bin");
        assertEquals(file.getPath(), done.getFilePath() + "/" + done.getFileName());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // The server records each Range header it receives. Two requests, the second starting at a
        // positive offset, show the task continued from its part instead of starting over.
        @SuppressWarnings("unchecked")
        List<String> ranges = (List<String>) server.getState().get(DownloadEndpoints.RANGES_PREFIX + "a.bin");
        assertEquals(2, ranges.size());
        assertTrue(ranges.get(1), ranges.get(1).matches("bytes=[1-9]\\d*-"));
        assertEquals(DownloadStatusInfo.STATUS_SUCCESS, service.queryDownloadInfo(url).getStatus());

        // Deleting removes both the file and the record, so the query returns null.
        service.deleteDownload(url);
        events.await("delete");
        assertFalse(file.exists());
        assertNull(service.queryDownloadInfo(url));

        TaskEvents bad = new TaskEvents();
        // The server has no missing.bin. The task fails with code 1002 and leaves no file behind.
        service.startDownload(new DownloadConfig.Builder(app, url("missing.bin")).setFilePath(dir.getPath()).build(), bad);
        DownloadStatusInfo failed = bad.await("failed");
        assertEquals(DownloadStatusInfo.STATUS_FAILED, failed.getStatus());
        assertEquals(1002, failed.getGsdkError().getCode());
        assertFalse(new File(dir, "missing.bin").exists());
        TaskEvents ftp = new TaskEvents();
        // An ftp URL fails with code 1023. Unlike a deleted task, its record stays queryable with
        // the failed status.
        service.startDownload(new DownloadConfig.Builder(app, "ftp://files.game.example/a.bin").setFilePath(dir.getPath()).build(), ftp);
        assertEquals(1023, ftp.await("failed").getGsdkError().getCode());
        assertEquals(DownloadStatusInfo.STATUS_FAILED, service.queryDownloadInfo("ftp://files.game.example/a.bin").getStatus());
    }

    @Test
    public void multiTaskEndsOnceEveryFileIsThere_andRestartsItsFailedFileWhenTheNetworkIsBack() throws Exception {
        IDownloadService service = startedService();
        Context app = RuntimeEnvironment.getApplication();
        byte[] one = serve("m1.bin", 40_000);
        List<DownloadConfig> files = Arrays.asList(
                new DownloadConfig.Builder(app, url("m1.bin")).build(),
                new DownloadConfig.Builder(app, url("m2.bin")).build());
        // m2.bin is not served yet, so one file succeeds and the other fails.
        IDownloadMultiTask task = service.obtainDownloadMultiTask(new DownloadMultiConfig(files, true));
        MultiEvents events = new MultiEvents();
        task.subscribe(events);
        task.start();

        // The fail event carries the counts of both files: 1 succeeded and 1 failed.
        DownloadMultiInfo failed = events.await("fail");
        assertEquals(1, failed.getSuccessCount());
        assertEquals(1, failed.getFailedCount());

        byte[] two = serve("m2.bin", 50_000);
        // Serves m2.bin, then sends the connectivity broadcast. Idling the main looper runs the
        // receivers before the test waits for success.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        DownloadMultiInfo done = events.await("success");
        assertEquals(2, done.getSuccessCount());
        // 40_000 + 50_000 bytes.
        assertEquals(90_000, done.getTotalSize());
        // No file path was set, so both files land in the app's external Downloads folder.
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(one, Files.readAllBytes(new File(folder, "m1.bin").toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(folder, "m2.bin").toPath()));
    }

    @Test
    public void taskLimitComesFromTheDownloadSettingsAndStaysWithinOneToTwenty() throws Exception {
        IDownloadService service = startedService();
        long deadline = System.currentTimeMillis() + 10_000;
        // The settings apply after the start, so the test polls for up to 10 s until the limit
        // reads 8.
        while (service.getDownlodingTaskCountMax() != 8 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(8, service.getDownlodingTaskCountMax());

        // Out-of-range values are clamped, not refused: 50 reads back as 20 and the call still
        // returns true, while 0 reads back as 1.
        assertTrue(service.setDownlodingTaskCountMax(50));
        assertEquals(20, service.getDownlodingTaskCountMax());
        service.setDownlodingTaskCountMax(0);
        assertEquals(1, service.getDownlodingTaskCountMax());
        service.setDownlodingTaskCountMax(5);
    }
}
