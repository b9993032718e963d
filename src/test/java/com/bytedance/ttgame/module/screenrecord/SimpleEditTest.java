/*
 * Plays a game editing a player's clips through ISimpleProcessService against a fake device. The
 * FFmpegCmd shadow records every ffmpeg command in order and writes its output. It inherits this
 * from the recording test's shadow, and here adds a video probe that reads registered metadata.
 * clip registers tracks and metadata for a file path, so the extractor, metadata reader and probe
 * all report a 2 s, 320x240 clip with sound. Robolectric never runs started services by itself, so
 * await runs each started WorkerService by hand until the callback's future completes. The single
 * test runs its steps in order: later steps reuse files, the logo and the BGM task id from earlier
 * ones.
 */
package com.bytedance.ttgame.module.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.bytedance.game.geditor.GMediaEditorTest;
import com.bytedance.game.gffmpeg.FFmpegCmd;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService;
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo;
import com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo;
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo;
import com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback;
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResult;
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback;
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResult;
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback;
import com.bytedance.ttgame.module.screenrecord.api.SampleStickerInfo;
import com.bytedance.ttgame.module.screenrecord.api.SampleStickerResult;
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo;
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType;
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo;
import com.bytedance.ttgame.module.screenrecord.api.SimpleGrayFilterEffect;
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo;
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback;
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessResult;
import com.bytedance.ttgame.module.screenrecord.api.SimpleScaleAnimation;
import com.bytedance.ttgame.module.screenrecord.api.SimpleTimePauseEffect;
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo;
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoScaleType;
import com.bytedance.ttgame.module.screenrecord.process.WorkerService;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import stubserver.StubGameServer;

/**
 * A game edits a player's clips on the device: two highlights clipped out of a recording, then
 * joined; a range past the end refused; the clips joined over background music, one given a
 * sticker, one with effects; the assets' sizes read; a finished task deleted. The test plays the
 * device's media: its codecs, what its extractor and metadata reader find in the files, and the
 * native ffmpeg, which keeps each command and writes its output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.game.gffmpeg",
        shadows = {SimpleEditTest.FFmpegNatives.class, GMediaEditorTest.SurfaceCodec.class})
public class SimpleEditTest {

    /** The native ffmpeg of the recording test, whose video probe reads the file's metadata. */
    @Implements(FFmpegCmd.class)
    public static class FFmpegNatives extends ScreenRecordFlowTest.FFmpegNatives {
        /**
         * Reads the metadata that clip registered for the path. Width and height are passed on as
         * strings. The duration is in milliseconds and becomes microseconds, so "2000" gives
         * 2,000,000. A path with no duration makes Long.parseLong throw a NumberFormatException.
         */
        @Implementation
        protected static String parseVideoInfo(String path) throws Exception {
            MediaMetadataRetriever metadata = new MediaMetadataRetriever();
            metadata.setDataSource(path);
            return new JSONObject()
                    .put("width", metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    .put("height", metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                    .put("durationUs", Long.parseLong(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000)
                    .toString();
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

    // Set at the start of the test, before clip and await use it.
    private Application app;

    /** A 2 s clip of 320x240 with sound, as the device's media readers see it. */
    private String clip(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 256 bytes, so the file exists on disk. What the readers report comes from the
            // registrations below, keyed by this path.
            out.write(new byte[256]);
        }
        DataSource source = DataSource.toDataSource(file.getPath());
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // Duration in microseconds: 2 s.
        video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One 64-byte sample per track is enough for the extractor to have data to hand out.
        ShadowMediaExtractor.addTrack(source, video, new byte[64]);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(source, audio, new byte[64]);
        // The metadata duration is in milliseconds, "2000", to match the tracks' 2,000,000 µs.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return file.getPath();
    }

    /** Runs each service the SDK starts, as the system would, until the answer comes. */
    private <T> T await(CompletableFuture<T> answer) throws Exception {
        ScreenRecordTests.await(() -> {
            Intent intent;
            // Drains every intent started since the last check. Services started in answer to
            // earlier work are picked up on the next poll.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Only WorkerService intents are run, with flags 0 and start id 1. Other started
                // services are dropped.
                if (WorkerService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildService(WorkerService.class, intent).create().startCommand(0, 1);
                }
            }
            return answer.isDone();
        });
        // get returns at once here, because await only returns after the future is done.
        return answer.get();
    }

    // Progress is ignored; only the final result completes the future.
    private static SimpleProcessCallback into(CompletableFuture<SimpleProcessResult> answer) {
        return new SimpleProcessCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onResult(SimpleProcessResult result) {
                answer.complete(result);
            }
        };
    }

    private static SampleCutResultCallback cutInto(CompletableFuture<SampleCutResult> answer) {
        return new SampleCutResultCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onResult(SampleCutResult result) {
                answer.complete(result);
            }
        };
    }

    private static void assertSuccess(GSDKError error) {
        // Uses the error's toString as the failure message, so a failed step shows its code.
        assertTrue(error.toString(), error.isSuccess());
    }

    @Test
    public void clipsJoinsAndDecoratesTheClips() throws Exception {
        ScreenRecordTests.awaitStart();
        app = RuntimeEnvironment.getApplication();
        // Both a surface encoder and a surface decoder are registered before any edit call.
        ScreenRecordTests.addSurfaceCodec(true);
        ScreenRecordTests.addSurfaceCodec(false);
        ISimpleProcessService simple = ModuleManager.INSTANCE.getService(ISimpleProcessService.class);
        String recording = clip("org_screen_record_1.mp4");
        // Ranges are in seconds: 0.5 to 1.0 and 1.2 to 1.8. Both lie inside the 2 s recording.
        List<ReplayRangeInfo> ranges = Arrays.asList(new ReplayRangeInfo(0.5f, 1.0f), new ReplayRangeInfo(1.2f, 1.8f));

        // two highlights clipped out, each its own file
        CompletableFuture<SampleClipResult> clipped = new CompletableFuture<>();
        simple.sampleClipVideo(recording, ranges, new SampleClipResultCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onResult(SampleClipResult result) {
                clipped.complete(result);
            }
        });
        SampleClipResult clips = await(clipped);
        assertSuccess(clips.getGsdkError());
        assertEquals(2, clips.getClipList().size());
        for (int i = 0; i < 2; i++) {
            // Command i is the ffmpeg call that cut range i. For i = 0 it begins "ffmpeg -ss 0.500
            // -i" followed by the recording path: the start with three decimals, then the input.
            // It ends with that clip's output path.
            String cut = String.join(" ", FFmpegNatives.commands.get(i));
            assertTrue(cut, cut.startsWith("ffmpeg -ss " + (i == 0 ? "0.500 -i " : "1.200 -i ") + recording));
            assertTrue(cut, cut.endsWith(clips.getClipList().get(i)));
            assertTrue(new File(clips.getClipList().get(i)).exists());
        }

        // the same highlights joined into one video
        FFmpegNatives.commands.clear();
        CompletableFuture<SampleCutResult> joined = new CompletableFuture<>();
        simple.sampleProcessVideo(recording, ranges, cutInto(joined));
        SampleCutResult cut = await(joined);
        assertSuccess(cut.getGsdkError());
        assertTrue(new File(cut.getMergedVideoPath()).exists());
        // The command at index 2 ends with the merged path, which is its output.
        assertEquals(cut.getMergedVideoPath(), lastOf(FFmpegNatives.commands.get(2)));

        // a range past the recording's end refuses the request
        CompletableFuture<SampleCutResult> refused = new CompletableFuture<>();
        // The range ends at 2.5 s, past the 2 s recording, so the request is refused. The test
        // expects error code -120007.
        simple.sampleProcessVideo(recording, Collections.singletonList(new ReplayRangeInfo(1.5f, 2.5f)), cutInto(refused));
        assertEquals(-120007, await(refused).getGsdkError().getCode());

        // the two clips over looping music: the editor reads the clips, mixes and muxes
        String clip1 = clip("clip_1.mp4");
        String clip2 = clip("clip_2.mp4");
        // The music file uses the same fake as the clips. Its audio track is what the BGM mix
        // uses.
        String music = clip("music.m4a");
        FFmpegNatives.commands.clear();
        CompletableFuture<SimpleProcessResult> scored = new CompletableFuture<>();
        String scoreTask = simple.simpleAddBGM(Arrays.asList(new SimpleVideoInfo(clip1), new SimpleVideoInfo(clip2)),
                Collections.singletonList(new SimpleBGMInfo(music, 0, 1, 0.5f, true)), new SimpleOutputInfo(0, 30), into(scored));
        SimpleProcessResult score = await(scored);
        assertSuccess(score.getGsdkError());
        // The first command after the clear names the music file, and the second one writes the
        // result path.
        assertTrue(String.join(" ", FFmpegNatives.commands.get(0)).contains(music));
        assertEquals(score.getResultPath(), lastOf(FFmpegNatives.commands.get(1)));

        // a sticker on one clip
        File logo = new File(app.getFilesDir(), "logo.png");
        // A real 8x6 PNG, so its size can later be read back from the image file.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), "png", logo);
        CompletableFuture<SampleStickerResult> stuck = new CompletableFuture<>();
        simple.simpleAddSticker(clip1, Collections.singletonList(new SampleStickerInfo(logo.getPath())), new SampleAddStickerCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onResult(SampleStickerResult result) {
                stuck.complete(result);
            }
        });
        assertSuccess(await(stuck).getGsdkError());

        // a clip zoomed, held and grayed, the sticker turned gray with it
        LightProcessInfo edit = new LightProcessInfo();
        edit.getVideoInfoList().add(new SimpleVideoInfo(clip2, 0.2, 1.0, 1f, SimpleVideoScaleType.TYPE_CENTER_CROP,
                Arrays.asList(new SimpleScaleAnimation(0f, 0.5f, 2f, 2f), new SimpleTimePauseEffect(0.3f, 0.4f), new SimpleGrayFilterEffect(0f, 0f))));
        SampleStickerInfo sticker = new SampleStickerInfo(logo.getPath());
        // The sticker has its own gray filter, so it turns gray along with the clip.
        sticker.setEffectList(Collections.singletonList(new SimpleGrayFilterEffect(0f, 1f)));
        edit.getStickerInfoList().add(sticker);
        CompletableFuture<SimpleProcessResult> edited = new CompletableFuture<>();
        simple.lightProcess(edit, into(edited));
        assertSuccess(await(edited).getGsdkError());

        // what the assets are
        SimpleAssetInfo video = simple.assetInfoForType(SimpleAssetType.GMReplayAssetTypeVideo, clip1);
        // 320 and 240 come from the registered metadata. 2.0 s comes from the 2000 ms duration.
        assertEquals(Arrays.asList(320, 240, 2.0), Arrays.asList(video.getWidth(), video.getHeight(), video.getDurationS()));
        assertEquals(2.0, simple.assetInfoForType(SimpleAssetType.GMReplayAssetTypeAudio, music).getDurationS(), 0);
        SimpleAssetInfo image = simple.assetInfoForType(SimpleAssetType.GMReplayAssetTypeImage, logo.getPath());
        assertEquals(Arrays.asList(8, 6), Arrays.asList(image.getWidth(), image.getHeight()));
        // Nothing is registered for this path and the file does not exist, so the info is not
        // valid.
        assertFalse(simple.assetInfoForType(SimpleAssetType.GMReplayAssetTypeVideo, new File(app.getFilesDir(), "none.mp4").getPath()).isValid());

        // a finished task deleted, after which it is not there; a task is not paused here
        assertTrue(simple.deleteTaskWithId(scoreTask));
        assertFalse(simple.deleteTaskWithId(scoreTask));
        assertFalse(simple.pauseTaskWithId(scoreTask));
    }

    private static String lastOf(List<String> command) {
        // The last argument of each recorded ffmpeg command is its output path.
        return command.get(command.size() - 1);
    }
}
