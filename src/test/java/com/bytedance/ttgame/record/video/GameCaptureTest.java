/*
 * Drives GameCapture through a refused start and an accepted one, recording every listener
 * callback as a string in a queue that the test polls in order. Static setup (monitor, hook
 * option, device id, extra info) runs before create. NativeLibLoader.delegate is swapped to decide
 * whether the hook libraries load. Between the two starts, the event bus is drained and the queue
 * cleared so that late events from the first start cannot match the second start's assertions.
 */
package com.bytedance.ttgame.record.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.gamerecord.monitor.UlienDefaultMonitorImpl;
import com.bytedance.gamerecord.ulien.utils.EventBus;
import com.bytedance.ttgame.record.video.base.NativeLibLoader;
import com.bytedance.ttgame.record.video.codec.Resolution;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Drives GameCapture as the SDK's ulien proxy does. Robolectric binds no native library: with
 * this package instrumented, the hook library's native calls answer 0 (success), and the test
 * plays the hook by calling Bridge.onFrameUpdate from the game's render thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.ttgame.record.video")
public class GameCaptureTest {

    /**
     * Callbacks arrive on other threads, so this is a blocking queue; each poll waits up to 5 s
     * and returns null on timeout, which fails the string comparison.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @Test
    public void hookedGlesGameIsCapturedUntilGlSetupWhichNeedsAGpu() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both monitor endpoints point at localhost, so the monitor makes no outside requests.
        UlienDefaultMonitorImpl.setMonitorConfigUrl(Collections.singletonList("http://localhost/monitor/settings"));
        UlienDefaultMonitorImpl.setMonitorReportUrl(Collections.singletonList("http://localhost/monitor/collect"));
        GameCapture.setMonitorImpl(new UlienDefaultMonitorImpl());
        GameCapture.setInitHookOption(1);
        GameCapture.setDeviceId("device-1");
        GameCapture.setExtraInfo(new JSONObject().put("host_aid", "1128"));
        GameCapture capture = GameCapture.create(app);
        String path = new File(app.getCacheDir(), "ulien.mp4").getPath();

        // The host cannot load the hook libraries: the start is refused with the load error.
        NativeLibLoader.delegate = new NativeLibLoader.HookAwareLibLoader(name -> false);
        // init(null) reports the loader's refusal as false; the start that follows still runs and
        // reports the load error through the listener.
        assertFalse(GameCapture.init(null));
        capture.start(config(path));
        assertEquals("error -104", heard.poll(5, TimeUnit.SECONDS));
        // Without this drain, an event from the refused start could still be in flight and reach
        // the queue after clear().
        drainEventBus();
        heard.clear();

        // Loaded: the start is accepted, then the first hooked frame sets up capture on the render
        // thread, whose GL setup fails without a GPU; the capture ends with that error.
        NativeLibLoader.delegate = new NativeLibLoader.HookAwareLibLoader(name -> true);
        assertTrue(GameCapture.init(null));
        capture.start(config(path));
        assertEquals("message 11", heard.poll(5, TimeUnit.SECONDS));
        // The frame call runs on a thread named like a GL render thread. Its first argument places
        // GraphicsApi.GLES.code above the low four bits; the other two arguments are the frame
        // size.
        Thread game = new Thread(() -> Bridge.onFrameUpdate(GraphicsApi.GLES.code << 4, 1280, 720), "GLThread 1");
        game.start();
        // join makes the frame call return before polling, though the events themselves may still
        // be posted later, hence the timed polls.
        game.join();
        // The expected order is error, then a result carrying the same code, then the closing
        // message.
        assertEquals("error 101", heard.poll(5, TimeUnit.SECONDS));
        assertEquals("result -1 101", heard.poll(5, TimeUnit.SECONDS));
        assertEquals("message 200", heard.poll(5, TimeUnit.SECONDS));
        capture.release();
    }

    /**
     * Each call builds a fresh config for the given output path, with a listener that writes to
     * the shared queue.
     */
    private RecordConfig2 config(String path) {
        return new RecordConfig2.RecordConfigBuilder()
                .setFilePath(path)
                .setEncodeQuality(Resolution.Middle)
                .setMediaType(RecordType.VIDEO)
                .setRenderMode(FrameRateConfig.of(30, 15))
                .setCaptureListener(new GameCapture.Listener() {
                    @Override
                    public void onCaptureMessage(UlienEvent event) {
                        heard.add("message " + event.code);
                    }

                    @Override
                    public void onCaptureEvent(UlienError error) {
                        heard.add("error " + error.code);
                    }

                    @Override
                    public void onCaptureResult(CaptureResult result) {
                        // Only the first error is recorded; get(0) throws if the result carries no
                        // errors.
                        heard.add("result " + result.getResultCode() + " " + result.getErrors().get(0).code);
                    }
                })
                .build();
    }

    /**
     * Waits until the events posted so far have been delivered.
     */
    private static void drainEventBus() throws InterruptedException {
        // A fresh object serves as a marker, so no other event can be mistaken for it.
        final Object mark = new Object();
        final CountDownLatch delivered = new CountDownLatch(1);
        EventBus.Subscriber subscriber = event -> {
            if (event == mark) {
                delivered.countDown();
            }
        };
        // Subscribing to Object.class makes the subscriber see every event; only the marker counts
        // the latch down.
        EventBus.getInstance().register(subscriber, Object.class);
        EventBus.getInstance().post(mark);
        // Reaching the marker implies the events posted before it were delivered first; the test
        // fails after 5 s otherwise.
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        EventBus.getInstance().unregister(subscriber);
    }
}
