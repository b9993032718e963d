/*
 * Records through UnityRecorderAdapter the way Unity does. The first test runs two rounds; each
 * gives the recorder a fresh MediaCodecEncoder feeding its own Muxer, starts, feeds texture frames
 * and PCM until the file has bytes, stops, and reads the path from the stop listener. The second
 * test answers a capture request with a tiny RGB24 frame and checks the bitmap and JPEG listeners.
 * Both tests share the adapter singleton and GRecorder's static setup.
 */
package com.bytedance.grecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter;
import com.bytedance.grecorder.audio.unity.UnityAudioSource;
import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.codec.AudioEncoderConfig;
import com.bytedance.grecorder.base.codec.VideoEncoderConfig;
import com.bytedance.grecorder.codec.MediaCodecEncoder;
import com.bytedance.grecorder.muxer.Muxer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The test plays the Unity game: it drives the recorder the way the SDK's proxy does, and feeds
 * texture frames and PCM the way Unity's C# side does over JNI.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityRecorderTest {

    @Test
    public void unityFramesAndPcmBecomeOneMp4PerRecording() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GRecorder.init(app, new JSONObject().put("did", "device-1").put("host_aid", "1128"));
        GRecorder.enableAudioRecord = true;
        // The 48000 rate set here is what each round later finds in the encoder's audio config,
        // even though AudioEncoderConfig is built without it.
        UnityAudioSource.getInstance().recordVoiceConfig("{\"sampleRate\":48000}");
        UnityRecorderAdapter adapter = UnityRecorderAdapter.getInstance();
        File dir = new File(app.getCacheDir(), "records");

        // Two rounds show that, after a stop, the same adapter starts again with a new encoder and
        // muxer.
        for (int round = 1; round <= 2; round++) {
            Muxer muxer = new Muxer();
            muxer.setSaveDir(dir.getPath());
            muxer.setOutputFileName("round" + round + ".mp4");
            AudioEncoderConfig audio = new AudioEncoderConfig();
            audio.channelCount = 2;
            VideoEncoderConfig video = VideoEncoderConfig.createVideoConfig(VideoEncoderConfig.RESOLUTION_360P, 1280, 720);
            adapter.getRecorder().setEncoder(new MediaCodecEncoder(video, audio).addConsumer(muxer));
            // A blocking queue, because the stop listener may be called off the test thread; poll
            // waits for it.
            final BlockingQueue<String> stops = new LinkedBlockingQueue<>();
            adapter.setStopListener(new UnityRecorderAdapter.StopListener() {
                @Override
                public void onSuccess(String path) {
                    stops.add(path);
                }

                @Override
                public void onError(int code, String msg) {
                    stops.add("error " + code + ": " + msg);
                }
            });

            // A stop is over only once its listener has returned, so a start right after may be
            // refused as still stopping: Unity tries again.
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            boolean started;
            // Retries every 10 ms for up to 5 s; started keeps the last answer for the assert.
            while (!(started = adapter.startRecord()) && System.nanoTime() < deadline) {
                Thread.sleep(10);
            }
            assertTrue(started);
            File out = new File(dir, "round" + round + ".mp4");
            playUnityUntilWritten(adapter.getRecorder(), out);
            adapter.stopRecord();

            // The stop listener must report this round's file path, not an error string, within 10
            // s.
            assertEquals(out.getPath(), stops.poll(10, TimeUnit.SECONDS));
            assertEquals(48000, adapter.getRecorder().getEncoder().getAudioConfig().sampleRate);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unityScreenshotComesBackUprightAsBitmapAndJpeg() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GRecorder.init(app, new JSONObject().put("did", "device-1").put("host_aid", "1128"));
        final UnityRecorder recorder = UnityRecorderAdapter.getInstance().getRecorder();
        // Unity reads its frame back bottom row first, in RGB24: red, green below; blue, white above.
        final byte[] frame = {(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
        recorder.setUnityListener(new UnityRecorder.UnityListener() {
            @Override
            public void setUnityIsDebug(boolean unityIsDebug) {
            }

            @Override
            public void setUnityConvertPCM(boolean convertPcm) {
            }

            @Override
            public void start() {
            }

            @Override
            public void stop() {
            }

            @Override
            public void captureScreen() {
                // Answers the capture request with the 2x2 frame: the first row given (bottom) is
                // red, green and the second (top) is blue, white.
                recorder.recordBitmap(2, 2, frame, 3);
            }
        });
        final AtomicReference<Bitmap> shot = new AtomicReference<>();
        final AtomicReference<String> file = new AtomicReference<>();
        recorder.setCaptureBitmapListener(shot::set);
        recorder.setCaptureFileListener(new File(app.getCacheDir(), "shots").getPath(), file::set);

        recorder.capture();

        // Waits up to 10 s, idling the main looper each round, until the file listener gets a
        // path.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (file.get() == null && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Upright means the top row comes first: blue at top-left (0,0) and green at bottom-right
        // (1,1), the reverse of Unity's row order.
        assertEquals(Color.BLUE, shot.get().getPixel(0, 0));
        assertEquals(Color.GREEN, shot.get().getPixel(1, 1));
        assertTrue(file.get().endsWith(".jpg"));
        assertTrue(new File(file.get()).length() > 0);
    }

    /**
     * Unity's render thread hands over a texture per frame and its audio thread 1024 stereo samples,
     * until the recorder has written to the file.
     */
    private static void playUnityUntilWritten(UnityRecorder recorder, File out) throws InterruptedException {
        // 1024 samples × 2 channels × 2 bytes = 4096 bytes of silence per call.
        byte[] pcm = new byte[1024 * 2 * 2];
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Loops until the muxer has written bytes or 10 s pass; the assert after the loop tells
        // which happened.
        while (out.length() == 0 && System.nanoTime() < deadline) {
            long now = System.nanoTime();
            // Video and audio get the same timestamp each round, about every 20 ms.
            recorder.recordTexture(7, now);
            UnityAudioSource.getInstance().recordVoice(2, pcm, pcm.length, 2, 0, now);
            Thread.sleep(20);
        }
        assertTrue("nothing written to " + out, out.length() > 0);
    }
}
