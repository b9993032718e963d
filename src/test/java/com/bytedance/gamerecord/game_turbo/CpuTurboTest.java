/*
 * Checks CPU-turbo core binding. With GRecorder.enableCPUTurbo set, a started MediaCodecEncoder's
 * video and audio threads each ask CpuTurbo for a little core, seen through a shadow that records
 * thread name and core type instead of calling native code. A second test runs without the shadow
 * to show the class still loads and only the native call throws.
 */
package com.bytedance.gamerecord.game_turbo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.api.Encoder;
import com.bytedance.grecorder.base.codec.AudioEncoderConfig;
import com.bytedance.grecorder.base.codec.VideoEncoderConfig;
import com.bytedance.grecorder.codec.MediaCodecEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CpuTurboTest {

    /**
     * Plays libgame_turbo, which is not built: it notes which thread asked for which core type.
     */
    @Implements(CpuTurbo.class)
    public static class ShadowCpuTurbo {
        /**
         * Synchronized because the encoder threads add from their own threads while the test polls
         * the size.
         */
        static final Set<String> bound = Collections.synchronizedSet(new HashSet<String>());

        @Implementation
        protected static int native_bindCpuCore(int coreType) {
            // Stored as "threadName:coreType", the form the asserts build from the thread names
            // and CoreType.LITTLE.value.
            bound.add(Thread.currentThread().getName() + ":" + coreType);
            return 0;
        }
    }

    @Test
    @Config(instrumentedPackages = "com.bytedance.gamerecord.game_turbo", shadows = ShadowCpuTurbo.class)
    public void withTurboOnTheEncoderThreadsPinThemselvesToLittleCores() throws Exception {
        GRecorder.init(RuntimeEnvironment.getApplication(), new JSONObject().put("did", "device-1"));
        GRecorder.enableCPUTurbo = true;
        MediaCodecEncoder encoder = new MediaCodecEncoder(
                VideoEncoderConfig.createVideoConfig(VideoEncoderConfig.RESOLUTION_360P, 1280, 720),
                new AudioEncoderConfig());

        encoder.start();
        String little = ":" + CpuCoreInfo.CoreType.LITTLE.value;
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for two bindings, one per encoder thread, before ending the encoder.
        while (ShadowCpuTurbo.bound.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        encoder.end(new Encoder.EncoderListener() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(String path) {
            }
        });

        assertTrue(ShadowCpuTurbo.bound.toString(), ShadowCpuTurbo.bound.contains("GRecorder_VideoEncoder" + little));
        assertTrue(ShadowCpuTurbo.bound.toString(), ShadowCpuTurbo.bound.contains("GRecorder_AudioEncoder" + little));
    }

    @Test
    public void withoutItsLibraryCpuTurboStillLoadsAndOnlyItsNativeCallsFail() {
        // Without the shadow the library load reports false instead of throwing, and the later
        // native call throws UnsatisfiedLinkError.
        assertFalse(CpuTurbo.loadNativeLibrary());
        assertThrows(UnsatisfiedLinkError.class, () -> CpuTurbo.bindCpuCore(CpuCoreInfo.CoreType.LITTLE));
    }
}
