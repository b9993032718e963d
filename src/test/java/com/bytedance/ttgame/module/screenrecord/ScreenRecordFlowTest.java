package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.view.Surface;

import com.bytedance.game.gffmpeg.FFmpegCmd;
import com.bytedance.ttgame.audio.NativeHacker;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.gpm.api.IGPMService;
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType;
import com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback;
import com.bytedance.ttgame.module.screenrecord.api.IRecordService;
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;
import com.bytedance.ttgame.module.screenrecord.api.Quality;
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig;
import com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult;
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback;
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordResult;
import com.bytedance.ttgame.module.screenrecord.process.WorkerService;
import com.bytedance.ttgame.module.screenrecord.recoder.SRService;
import com.bytedance.ttgame.module.screenrecord.recoder.ScreenRecordHandlerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubGameServer;

/**
 * Records the screen the way a game does on a device without the inner recorder: prepare (the
 * recorder process asks the player's consent), then two recordings, one with the game's own sound
 * captured in real time, and the recorded files. The test plays the device: it answers the consent
 * screen, starts the services the SDK asks for, mirrors frames into the encoder's surface, and
 * stands in for the native audio hook and ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bytedance.ttgame.audio", "com.bytedance.game.gffmpeg"},
        shadows = {ScreenRecordFlowTest.Consent.class, ScreenRecordFlowTest.Mirror.class,
                ScreenRecordFlowTest.ScreenCodec.class, ScreenRecordFlowTest.AudioNatives.class,
                ScreenRecordFlowTest.FFmpegNatives.class})
public class ScreenRecordFlowTest {

    /** The system's consent screen and the projections it grants. */
    @Implements(MediaProjectionManager.class)
    public static class Consent {
        @Implementation
        protected Intent createScreenCaptureIntent() {
            return new Intent("android.media.projection.CONSENT");
        }

        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return Shadow.newInstanceOf(MediaProjection.class);
        }
    }

    /** A projection mirrors the screen onto a virtual display. */
    @Implements(MediaProjection.class)
    public static class Mirror {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
            return displays.createVirtualDisplay(name, width, height, dpi, surface, flags);
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
        }

        @Implementation
        protected void stop() {
        }
    }

    /** An encoder whose input surface receives the mirrored screen: a frame every 33 ms. */
    @Implements(MediaCodec.class)
    public static class ScreenCodec extends ShadowMediaCodec {
        private long lastFrameUs = -1;
        private boolean ended;

        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            ended = true;
            queueFrame(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        @Override
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            if (!ended && System.nanoTime() / 1000 - lastFrameUs >= 33_000) {
                queueFrame(0);
            }
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }

        private void queueFrame(int flags) {
            int index = native_dequeueInputBuffer(0);
            if (index >= 0) {
                lastFrameUs = System.nanoTime() / 1000;
                int size = flags == 0 ? 64 : 0;
                getBuffer(true, index).put(new byte[size]);
                native_queueInputBuffer(index, 0, size, lastFrameUs, flags);
            }
        }
    }

    /** The native audio hook: it hands the game's PCM over through NativeHacker's buffer. */
    @Implements(NativeHacker.class)
    public static class AudioNatives {
        static volatile boolean capturing;

        @Implementation
        protected static void captureHook(ByteBuffer buffer) {
        }

        @Implementation
        protected static int captureData(boolean isOpen) {
            capturing = isOpen;
            return 0;
        }

        @Implementation
        protected static void setLogLevel(int level) {
        }
    }

    /** The native ffmpeg: each command is kept, and its output file written. */
    @Implements(FFmpegCmd.class)
    public static class FFmpegNatives {
        static final List<List<String>> commands = new CopyOnWriteArrayList<>();

        @Implementation
        protected static int exec(int argc, String[] argv, int threadCount, int logLevel) throws Exception {
            commands.add(Arrays.asList(argv));
            try (FileOutputStream out = new FileOutputStream(argv[argv.length - 1])) {
                out.write(new byte[128]);
            }
            FFmpegCmd.onExecuted(0);
            return 0;
        }
    }

    private static StubGameServer server;

    @BeforeClass
    public static void startServer() {
        server = StubGameServer.startForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private final List<Object> results = new CopyOnWriteArrayList<>();
    private Application app;
    private ServiceController<SRService> recorderProcess;

    @Test
    public void preparesRecordsTwiceAndHandsOverTheFiles() throws Exception {
        ScreenRecordTests.awaitStart();
        app = RuntimeEnvironment.getApplication();
        ScreenRecordTests.addSurfaceEncoder();
        IScreenRecordService service = ModuleManager.INSTANCE.getService(IScreenRecordService.class);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenRecordCallback callback = ScreenRecordTests.collectInto(results);

        // a start before prepare is refused
        assertEquals("", service.startScreenRecord(new RecordConfig(Quality.HIGH, 30, AudioEngineType.DEFAULT, 0, 0, null)));

        // prepare: the recorder process shows the consent screen, the player agrees
        recorderProcess = Robolectric.buildService(SRService.class).create();
        IBinder recorder = recorderProcess.get().onBind(new Intent(app, SRService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, SRService.class), new ComponentName(app, SRService.class), recorder);
        service.setMainProcessName(app.getPackageName());
        service.prepare(game, callback);
        Intent consentIntent = runConsentActivity(game, true);
        assertEquals("android.media.projection.CONSENT", consentIntent.getAction());
        awaitResult(Boolean.TRUE);

        // first recording: video only; its GPM scene notes that no processing runs, the process scene that it records
        List<String> gpm = new CopyOnWriteArrayList<>();
        ModuleManager.INSTANCE.registerService(IGPMService.class, new IGPMService() {
            public void logSceneStart(String scene, String module, Map<String, ?> extra) {
            }

            public void logSceneInfo(String scene, String module, String key, int value) {
                gpm.add(scene + " " + key + "=" + value);
            }

            public void logSceneEnd(String scene, String module, boolean upload) {
            }
        });
        String round1 = service.startScreenRecord(new RecordConfig(Quality.HIGH, 30, AudioEngineType.DEFAULT, 0, 0, null));
        assertTrue(round1, round1.matches("\\d+"));
        Thread.sleep(300);
        long recorded = service.fetchCurrentRecordingTimestamp();
        assertTrue("recorded " + recorded + " ms", recorded > 100);
        assertEquals(Arrays.asList("gpm_collect_gsdk_replay_record has_process=0",
                "gpm_collect_gsdk_replay_process has_record=1"), gpm);
        service.stopScreenRecord();
        assertTrue(((ScreenRecordResult) awaitResult(ScreenRecordResult.class)).getGsdkError().isSuccess());
        RecordVideoResult video1 = recordedFile(service, round1, false);
        assertEquals(round1, video1.getId());
        assertTrue(video1.getVideoPath(), new File(video1.getVideoPath()).getName().matches("org_screen_record_\\d+\\.mp4"));
        assertTrue(new File(video1.getVideoPath()).length() > 0);
        // a round that was never recorded has no file
        CompletableFuture<RecordVideoResult> none = new CompletableFuture<>();
        service.getRecordSourceVideo("1", none::complete);
        assertEquals(-120006, none.getNow(null).getGsdkError().getCode());

        // second recording: the consent is reused, the game's sound is captured as it plays
        service.prepare(game, callback);
        runConsentActivity(game, false);
        awaitResult(Boolean.TRUE);
        String round2 = service.startScreenRecord(new RecordConfig(Quality.BASE, 30, AudioEngineType.REALTIME, 0, 0, null));
        assertTrue(AudioNatives.capturing);
        playGameSound(20);
        service.stopScreenRecord();
        assertTrue(((ScreenRecordResult) awaitResult(ScreenRecordResult.class)).getGsdkError().isSuccess());

        // its file joins the video with the sound; the pure one is the video alone
        RecordVideoResult muxed = recordedFile(service, round2, false);
        assertTrue(muxed.getVideoPath(), muxed.getVideoPath().endsWith(".mkv"));
        List<String> mux = FFmpegNatives.commands.get(FFmpegNatives.commands.size() - 1);
        String wav = mux.get(mux.lastIndexOf("-i") + 1);
        assertTrue(wav, wav.endsWith(".wav"));
        assertEquals(44 + 20 * 480 * 2 * 2, new File(wav).length());
        RecordVideoResult pure = recordedFile(service, round2, true);
        assertTrue(pure.getVideoPath(), pure.getVideoPath().endsWith(".mp4"));
        assertTrue(new File(pure.getVideoPath()).length() > 0);
    }

    /**
     * Opens the consent activity the SDK started, answers its consent screen if it shows one, and
     * starts the recorder service it asks for. Returns the consent screen's intent, or null.
     */
    private Intent runConsentActivity(Activity game, boolean expectConsentScreen) {
        ShadowLooper.idleMainLooper();
        Intent handler = shadowOf(game).getNextStartedActivity();
        assertEquals(ScreenRecordHandlerActivity.class.getName(), handler.getComponent().getClassName());
        // the recorder process quits when the game's process (named by the game) is gone
        assertEquals(app.getPackageName(), handler.getStringExtra("main_process_name"));
        Activity consent = Robolectric.buildActivity(ScreenRecordHandlerActivity.class, handler).create().get();
        Intent consentScreen = null;
        if (expectConsentScreen) {
            consentScreen = shadowOf(consent).getNextStartedActivityForResult().intent;
            shadowOf(consent).receiveResult(consentScreen, Activity.RESULT_OK, new Intent("granted"));
        }
        assertTrue(consent.isFinishing());
        runStartedServices();
        return consentScreen;
    }

    /** The system starts each service the SDK asked for: the recorder's commands, the worker's jobs. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String service = intent.getComponent().getClassName();
            if (SRService.class.getName().equals(service)) {
                recorderProcess.withIntent(intent).startCommand(0, 1);
            } else if (WorkerService.class.getName().equals(service)) {
                Robolectric.buildService(WorkerService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The game's audio thread: stereo 16-bit buffers of 480 samples, written through the hook. */
    private static void playGameSound(int buffers) throws InterruptedException {
        NativeHacker.hook();
        for (int i = 0; i < buffers; i++) {
            NativeHacker.directByteBuffer.rewind();
            NativeHacker.directByteBuffer.put(new byte[480 * 2 * 2]);
            NativeHacker.notifyHandleByteBuffer(48000, 2, 2, 480, AudioFormat.ENCODING_PCM_16BIT, 7, 1);
            Thread.sleep(10);
        }
    }

    /** Asks for a round's file and runs the worker service for a mux until the answer comes. */
    private RecordVideoResult recordedFile(IScreenRecordService service, String roundId, boolean pure) throws Exception {
        CompletableFuture<RecordVideoResult> result = new CompletableFuture<>();
        GetRecordVideoCallback callback = result::complete;
        if (pure) {
            ModuleManager.INSTANCE.getService(IRecordService.class).getPureRecordVideo(roundId, callback);
        } else {
            service.getRecordSourceVideo(roundId, callback);
        }
        ScreenRecordTests.await(() -> {
            runStartedServices();
            return result.isDone();
        });
        RecordVideoResult video = result.get();
        assertTrue(video.getGsdkError().toString(), video.getGsdkError().isSuccess());
        assertNotNull(video.getVideoPath());
        return video;
    }

    private Object awaitResult(Object expected) throws Exception {
        ScreenRecordTests.await(() -> !results.isEmpty());
        Object result = results.remove(0);
        if (expected instanceof Class) {
            assertTrue(String.valueOf(result), ((Class<?>) expected).isInstance(result));
        } else {
            assertEquals(expected, result);
        }
        return result;
    }
}
