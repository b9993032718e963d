/*
 * Shared helpers for the screen-record tests. awaitStart turns the SDK's init callback into a
 * blocking wait. await polls a condition while driving the main looper. collectInto records every
 * prepare and recording result into one list, in arrival order. addSurfaceCodec registers a fake
 * AVC codec with Robolectric and clears MediaCodecList's cached codec lists so the next query sees
 * it.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.bytedance.ttgame.core.init.SdkEngineCallback;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback;
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordResult;

import gsdk.impl.main.DEFAULT.SdkApplication;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the screen-record tests share: the SDK's start, and a device with a hardware encoder. */
final class ScreenRecordTests {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ScreenRecordTests() {
    }

    static void awaitStart() throws Exception {
        // The future bridges the callback to a blocking wait. A failure completes it
        // exceptionally, so get throws an ExecutionException wrapping the AssertionError.
        CompletableFuture<SdkEngineCallback> start = new CompletableFuture<>();
        SdkApplication.addInitCallback(new ICallback<SdkEngineCallback>() {
            @Override
            public void onSuccess(SdkEngineCallback r) {
                start.complete(r);
            }

            @Override
            public void onFailed(SdkEngineCallback r) {
                start.completeExceptionally(new AssertionError("start failed: " + r));
            }
        });
        // Throws TimeoutException if neither callback arrives within 20 s.
        start.get(20, TimeUnit.SECONDS);
    }

    /** Waits up to 20 s for a condition, running the main looper meanwhile. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        // The condition is checked first, so one that already holds returns without idling.
        while (!done.getAsBoolean()) {
            // Fails the test once the 20 s deadline passes without the condition becoming true.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs 10 ms of looper time for posted work, then sleeps 10 ms of real time so
            // background threads can progress.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The game's recording callback: each prepare result and each recording result, in order. */
    static ScreenRecordCallback collectInto(List<Object> results) {
        return new ScreenRecordCallback() {
            @Override
            public void onPrepareResult(boolean result) {
                // Prepare booleans and recording results share one list. A test reads them by
                // position, for example index 0 for prepare and index 1 for the first result.
                results.add(result);
            }

            @Override
            public void onResult(ScreenRecordResult result) {
                results.add(result);
            }
        };
    }

    /** The device's AVC encoder that takes a surface, as screen recording needs. */
    static void addSurfaceEncoder() {
        addSurfaceCodec(true);
    }

    /** The device's AVC encoder or decoder working on surfaces. */
    static void addSurfaceCodec(boolean encoder) {
        // The 1920x1080 AVC format only describes what the codec's capabilities accept.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        // The encoder and decoder get different names, so both can be registered side by side.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(encoder ? "test.avc.encoder" : "test.avc.decoder").setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(encoder)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        // MediaCodecList reads the device's codecs once; it reads them again with the new one
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sAllCodecInfos", null);
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sRegularCodecInfos", null);
    }
}
