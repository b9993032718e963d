/*
 * Checks what the SDK start leaves in place for screen recording, and how the game then tunes the
 * recorder. The stub game server is given screen-record settings once per class, before any test
 * runs. The test first waits for the SDK start. It then polls until those settings reach the
 * service, and checks that support turns on only after a surface encoder is registered. It also
 * checks that native libraries load through the game's loader. It ends with one inner recording
 * round whose encoder settings carry the tuned values.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bytedance.grecorder.adapter.unity.ColorSpace;
import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter;
import com.bytedance.grecorder.base.NativeLibLoader;
import com.bytedance.grecorder.base.codec.VideoEncoderConfig;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType;
import com.bytedance.ttgame.module.screenrecord.api.IRecordService;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.module.screenrecord.api.Quality;
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig;
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordResult;
import com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader;
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.CoreEndpoints;
import stubserver.StubGameServer;

/**
 * The module as the start leaves it: the boot task set the replay SDK up against the game server
 * and applies the server's screen-record settings; the game then asks whether the device can
 * record and tunes the recorder (bitrates, colour space, library loader), which the inner (game
 * engine) recorder shows in its encoder settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordStartTest {

    /** The game's own native-library loader, named to the SDK by class name. */
    public static class GameLibLoader implements ILibraryLoader {
        /**
         * Static, because the SDK creates its own loader instance from the class name and the test
         * can only reach the requested names through a shared field. Copy-on-write, so the test's
         * reads see names added on any thread.
         */
        static final List<String> loaded = new CopyOnWriteArrayList<>();

        @Override
        public boolean loadLibrary(String libName) {
            loaded.add(libName);
            // Every load is reported as successful, although no native code is loaded.
            return true;
        }
    }

    private static StubGameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubGameServer.startForSdk();
        // The settings are in place before the boot task can fetch them. The test later reads back
        // opt_audio_real_time 1 as enableAudioRealTime returning true, and gpu_score 0.75 as the
        // device score.
        server.getState().put(CoreEndpoints.SETTINGS, new JSONObject().put("gsdk_screenrecord", new JSONObject()
                .put("opt_audio_real_time", 1)
                .put("gpu_score", 0.75)
                .put("screen_record_base_bit_rate_factor", 3)));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void startSetsUpTheModuleAndTheGameTunesTheRecorder() throws Exception {
        // Blocks until the SDK's init callback reports success, or fails after 20 s.
        ScreenRecordTests.awaitStart();
        Application app = RuntimeEnvironment.getApplication();
        IScreenRecordService service = ModuleManager.INSTANCE.getService(IScreenRecordService.class);
        IRecordService recorder = ModuleManager.INSTANCE.getService(IRecordService.class);

        // the boot task: the replay SDK knows the game server, the settings arrive from it
        assertTrue(ReplayManager.INSTANCE.isInit());
        // The SDK's host is the server's base URL with a trailing slash.
        assertEquals(server.getBaseUrl() + "/", ReplayManager.INSTANCE.getHost());
        // The settings arrive asynchronously, so the test polls for up to 10 s. It idles the main
        // looper so that posted work runs, and sleeps 20 ms between checks. A timeout is caught by
        // the assertion after the loop.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!service.enableAudioRealTime(app) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(service.enableAudioRealTime(app));
        // The expected value is the gpu_score setting. A delta of 0 works because 0.75 is exact in
        // a float.
        assertEquals(0.75f, recorder.getDeviceScore("gpu_score"), 0f);

        // support: only with a hardware encoder that takes a surface
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The loader is named before anything loads a native library, so the later NativeLibLoader
        // call goes through GameLibLoader.
        service.setLibLoaderClassName(GameLibLoader.class.getName());
        // No codec is registered on the Robolectric device yet, so recording is refused.
        assertFalse(service.isSupported(game));
        ScreenRecordTests.addSurfaceEncoder();
        // This bitrate of 6,000,000 is the value later expected in the inner recorder's video
        // encoder config.
        recorder.setRecordBitrate(6_000_000, 0, 0);
        assertTrue(service.isSupported(game));

        // the engines load their native libraries through the game's loader
        assertTrue(NativeLibLoader.loadLibrary());
        // The first library the SDK asks the game's loader for is byte_rec.
        assertEquals("byte_rec", GameLibLoader.loaded.get(0));

        // the inner recorder encodes with the tuned bitrate and colour space
        List<Object> results = new CopyOnWriteArrayList<>();
        // With inner recording on, the engine-side recorder reached through UnityRecorderAdapter
        // does the encoding, which lets the test read its encoder config.
        service.setUsingInnerRecord(true);
        // Colour space 1 appears in the encoder config as ColorSpace.LINEAR.
        recorder.setRecordColorSpace(1);
        service.prepare(game, ScreenRecordTests.collectInto(results));
        // The prepare result is posted to the main looper, so it is idled before index 0 of
        // results, the prepare boolean, is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, results.get(0));
        String round = service.startScreenRecord(new RecordConfig(Quality.HIGH, 30, AudioEngineType.DEFAULT, 0, 0, null));
        // A started round returns a non-empty id.
        assertFalse(round.isEmpty());
        VideoEncoderConfig video = UnityRecorderAdapter.getInstance().getRecorder().getEncoder().getVideoConfig();
        assertEquals(6_000_000, video.getBitRate());
        assertEquals(ColorSpace.LINEAR, video.getColorSpace());
        service.stopScreenRecord();
        // Runs 300 ms of looper time so that the stop result is posted. That result lands at index
        // 1, after the prepare boolean.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(((ScreenRecordResult) results.get(1)).getGsdkError().isSuccess());
    }
}
