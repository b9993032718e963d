/*
 * Base for highlight and replay tests: it owns a stub server started once per class with settings
 * for the screen-record module, and helpers that log a player in, record a short clip, and run the
 * Android services the SDK starts. Under Robolectric nothing runs a started service by itself, so
 * every wait goes through await, which drains the started-service queue each time it checks its
 * condition; a worker job asked for mid-wait thereby gets to run. start must come first in a test,
 * since it sets app and service, which every other helper reads.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType;
import com.bytedance.ttgame.module.screenrecord.api.CutMode;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback;
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult;
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig;
import com.bytedance.ttgame.module.screenrecord.api.Quality;
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig;
import com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult;
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordResult;
import com.bytedance.ttgame.module.screenrecord.process.WorkerService;
import com.bytedance.ttgame.module.screenrecord.recoder.SRService;
import com.bytedance.ttgame.module.screenrecord.recoder.ScreenRecordHandlerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.CoreEndpoints;
import stubserver.StubGameServer;

/**
 * What the highlight tests share: the stand-in server (polled each second), a logged-in player who
 * records the screen (with the devices of ScreenRecordFlowTest), the worker service the SDK starts
 * for ffmpeg, and the game's requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bytedance.ttgame.audio", "com.bytedance.game.gffmpeg"},
        shadows = {ScreenRecordFlowTest.Consent.class, ScreenRecordFlowTest.Mirror.class,
                ScreenRecordFlowTest.ScreenCodec.class, ScreenRecordFlowTest.FFmpegNatives.class})
abstract class HighlightTests {
    // Server and role ids that request() puts into every process config; tests pass the same
    // values to queryShareInfo and activity configs.
    static final int SERVER_ID = 7;
    static final String ROLE_ID = "role_1";

    // Static because it is started in @BeforeClass and shared by every test of the subclass.
    static StubGameServer server;

    Application app;
    IScreenRecordService service;
    // Every ScreenRecordCallback result of prepare and recording, in arrival order; record empties
    // it around each use.
    private final List<Object> results = new CopyOnWriteArrayList<>();
    // The one recorder service instance: bound for prepare and fed every SRService start command,
    // so binding and commands reach the same object.
    private ServiceController<SRService> recorderProcess;
    // Null until the first record call; record uses that to tell a first call from a later one.
    private Activity game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        // Set before any test runs, so the module's settings already carry this polling interval
        // when the SDK fetches them.
        server.getState().put(CoreEndpoints.SETTINGS, new JSONObject().put("gsdk_screenrecord",
                new JSONObject().put("server_process_polling_interval", 1)));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** After the start: the player logs in, and the device has a screen encoder. */
    void start(String openId) throws Exception {
        // awaitStart runs before the services are looked up, so they come from the started SDK.
        ScreenRecordTests.awaitStart();
        app = RuntimeEnvironment.getApplication();
        service = ModuleManager.INSTANCE.getService(IScreenRecordService.class);
        // Each test passes its own open id, so the server sees a different player per test.
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).setUniqueId(openId);
        ScreenRecordTests.addSurfaceEncoder();
    }

    /** Records the screen for a moment and answers the recorded file. */
    String record() throws Exception {
        boolean first = game == null;
        // First call only: build the game activity, create the recorder service and register its
        // binder for the SDK's bindService intent, since Robolectric binds nothing unless told.
        if (first) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
            recorderProcess = Robolectric.buildService(SRService.class).create();
            IBinder recorder = recorderProcess.get().onBind(new Intent(app, SRService.class));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, SRService.class), new ComponentName(app, SRService.class), recorder);
            service.setMainProcessName(app.getPackageName());
        }
        service.prepare(game, ScreenRecordTests.collectInto(results));
        // Runs the work prepare posted, so the handler activity's start intent is queued on the
        // game activity.
        ShadowLooper.idleMainLooper();
        Intent handler = shadowOf(game).getNextStartedActivity();
        Activity consent = Robolectric.buildActivity(ScreenRecordHandlerActivity.class, handler).create().get();
        // Only the first prepare shows the system consent screen; later ones reuse the granted
        // consent and start no activity for result, so there is nothing to answer.
        if (first) {
            Intent screen = shadowOf(consent).getNextStartedActivityForResult().intent;
            shadowOf(consent).receiveResult(screen, Activity.RESULT_OK, new Intent("granted"));
        }
        // The handler asks for recorder commands as started services, which run only here.
        runStartedServices();
        // Boolean.TRUE marks a prepare that succeeded; the clear drops it so the next removal is
        // the stop result.
        await(() -> results.contains(Boolean.TRUE));
        results.clear();
        String round = service.startScreenRecord(new RecordConfig(Quality.HIGH, 30, AudioEngineType.DEFAULT, 0, 0, null));
        // Records about 300 ms of mirrored frames before stopping.
        Thread.sleep(300);
        service.stopScreenRecord();
        await(() -> !results.isEmpty());
        // The first result after stopping is the ScreenRecordResult; it must be a success before
        // the file is asked for.
        assertTrue(((ScreenRecordResult) results.remove(0)).getGsdkError().isSuccess());
        CompletableFuture<RecordVideoResult> file = new CompletableFuture<>();
        // The round id from startScreenRecord names the recording whose file the callback answers.
        service.getRecordSourceVideo(round, file::complete);
        await(file::isDone);
        return file.get().getVideoPath();
    }

    /** The system starts each service the SDK asked for: the recorder's commands, the worker's jobs. */
    void runStartedServices() {
        Intent intent;
        // Loops until the queue is empty; intents for any other component are taken off and
        // dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (SRService.class.getName().equals(name)) {
                // Commands go to the bound controller, so recorder state built during prepare is
                // kept.
                recorderProcess.withIntent(intent).startCommand(0, 1);
            } else if (WorkerService.class.getName().equals(name)) {
                // Each worker job gets a fresh service instance, created and started with its own
                // intent.
                Robolectric.buildService(WorkerService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Waits as ScreenRecordTests.await does, running the started services meanwhile. */
    void await(BooleanSupplier done) throws InterruptedException {
        // Each check first runs any newly started service, so work the SDK hands to a service
        // while the test waits can move toward the awaited state.
        ScreenRecordTests.await(() -> {
            runStartedServices();
            return done.getAsBoolean();
        });
    }

    <T> T await(CompletableFuture<T> result) throws Exception {
        // The future is read only once complete, so get never blocks here; an exceptional
        // completion still throws from get.
        await(result::isDone);
        return result.get();
    }

    /** Processes a task to its end: its result, and the progress it reported meanwhile. */
    PostProcessResult process(String taskId, List<Float> progress) throws Exception {
        CompletableFuture<PostProcessResult> result = new CompletableFuture<>();
        // The future takes the first result only; later results reach complete and are ignored,
        // while progress keeps appending.
        service.postRecordProcess(taskId, callback(result::complete, progress));
        return await(result);
    }

    // Adapts two plain consumers into the SDK's callback; either may be called from an SDK thread,
    // so callers pass sinks such as copy-on-write lists or futures.
    static PostProcessCallback callback(Consumer<PostProcessResult> results, List<Float> progress) {
        return new PostProcessCallback() {
            @Override
            public void onResult(PostProcessResult r) {
                results.accept(r);
            }

            @Override
            public void onProgress(float p) {
                progress.add(p);
            }
        };
    }

    /** A highlight request of the game: its key moments (name, start s, end s) in cp_json. */
    static ProcessConfig request(CutMode mode, String video, Object... moments) throws Exception {
        JSONArray list = new JSONArray();
        // Moments come in triples of name, start and end; for example goal, 0.0, 0.2 gives
        // key_moments with one entry name goal, start 0.0, end 0.2. A count not divisible by three
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < moments.length; i += 3) {
            list.put(new JSONObject().put("name", moments[i]).put("start", moments[i + 1]).put("end", moments[i + 2]));
        }
        // The moments go in as the cp_json text; the server and role ids are the shared constants,
        // and the last argument is fixed extra JSON with battle set to 1.
        return new ProcessConfig(new JSONObject().put("key_moments", list).toString(), mode, video, null,
                SERVER_ID, ROLE_ID, 0, 0, 0, null, "{\"battle\":1}");
    }

    static void assertError(int code, com.bytedance.ttgame.base.GSDKError error) {
        // The error's toString is the failure message, so a wrong code shows the whole error.
        assertEquals(error.toString(), code, error.getCode());
    }
}
