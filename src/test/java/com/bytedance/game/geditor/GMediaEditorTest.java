/*
 * Drives GMediaEditor end to end under Robolectric, with ffmpeg's natives and the codec's surface
 * calls replaced by the shadows below. setUp registers an AVC encoder and decoder. video()
 * registers fake extractor tracks under a path, and editor() routes every callback into the events
 * and progress lists. awaitEvent() then pumps the main looper until a callback lands. The last two
 * tests skip the full pipeline and check SyncChannel's frame handoff and GrayFilter's keep rule
 * directly.
 */
package com.bytedance.game.geditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.bytedance.game.geditor.api.GMediaEditor;
import com.bytedance.game.geditor.api.GScaleType;
import com.bytedance.game.geditor.api.GVideoEncodeSetting;
import com.bytedance.game.geditor.api.ProcessorErrorCode;
import com.bytedance.game.geditor.api.effect.GGrayEffect;
import com.bytedance.game.geditor.api.effect.GTimePauseEffect;
import com.bytedance.game.geditor.api.effect.GTranslationEffect;
import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.api.source.visual.GImageSticker;
import com.bytedance.game.geditor.api.source.visual.GTextSticker;
import com.bytedance.game.geditor.api.source.visual.GVideoClip;
import com.bytedance.game.geditor.model.SyncChannel;
import com.bytedance.game.geditor.render.filter.GrayFilter;
import com.bytedance.game.gffmpeg.FFmpegCmd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Edits two clips with stickers and effects through GMediaEditor. Robolectric's codecs copy bytes
 * and its GL calls do nothing, so the test reads what the pipeline hands on: the ffmpeg commands,
 * the progress and the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.game.gffmpeg",
        shadows = {GMediaEditorTest.FFmpegNatives.class, GMediaEditorTest.SurfaceCodec.class})
public class GMediaEditorTest {

    /** The native ffmpeg-cmd library, faked: probes through MediaExtractor, records each command. */
    @Implements(FFmpegCmd.class)
    public static class FFmpegNatives {
        /**
         * Static, so it outlives each editor; setUp clears it, and it is a copy-on-write list so
         * the test thread can read it while another thread appends.
         */
        static final List<List<String>> commands = new CopyOnWriteArrayList<>();

        @Implementation
        protected static int exec(int argc, String[] argv, int threadCount, int logLevel) {
            commands.add(Arrays.asList(argv));
            // Reports an exit code of 0 through FFmpegCmd.onExecuted and also returns 0, so both
            // ways of reading the result see success.
            FFmpegCmd.onExecuted(0);
            return 0;
        }

        @Implementation
        protected static String parseVideoInfo(String path) throws Exception {
            // Probes through MediaExtractor, which ShadowMediaExtractor serves from the tracks
            // video() added under the same path.
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(path);
            // Track 0 is always the video track, because video() adds it before any audio; a.mp4
            // gives {"width":320,"height":240,"durationUs":1000000}.
            MediaFormat format = extractor.getTrackFormat(0);
            return new JSONObject().put("width", format.getInteger(MediaFormat.KEY_WIDTH))
                    .put("height", format.getInteger(MediaFormat.KEY_HEIGHT))
                    .put("durationUs", format.getLong(MediaFormat.KEY_DURATION)).toString();
        }
    }

    /** A codec with the surface input and end-of-stream signal that Robolectric's lacks. */
    @Implements(MediaCodec.class)
    public static class SurfaceCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // GL calls do nothing here, so the surface only has to exist; texture name 0 is never
            // drawn into.
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // Queues an empty input buffer flagged end-of-stream, so draining the encoder's output
            // reaches the end.
            native_queueInputBuffer(0, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    // Filled from the editor's callbacks; copy-on-write so awaitEvent can poll it while they
    // arrive.
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Float> progress = new CopyOnWriteArrayList<>();
    private Context context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = context.getCacheDir();
        FFmpegNatives.commands.clear();
        // One encoder and one decoder for AVC, both up to 1920x1080 and taking surface input.
        for (boolean encoder : new boolean[]{true, false}) {
            MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName(encoder ? "test.avc.encoder" : "test.avc.decoder").setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(avc).setIsEncoder(encoder)
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                            .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                            .build())
                    .build());
        }
    }

    // No file is written: ShadowMediaExtractor keys the tracks by path, giving a 1 s, 30 fps,
    // 320x240 clip with a 64-byte sample.
    private String video(String name, boolean withAudio) {
        String path = new File(dir, name).getAbsolutePath();
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        if (withAudio) {
            // Added second, so it becomes track 1, with the same 1 s length as the video.
            MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
            audio.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[64]);
        }
        return path;
    }

    private GMediaEditor editor() {
        GMediaEditor editor = new GMediaEditor();
        editor.init(context);
        editor.setCallback(new GMediaEditor.VideoProcessorCallback() {
            @Override
            public void onError(int code, String msg, int subCode, String subMsg) {
                events.add("error " + code + " " + subCode);
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onProgress(float p) {
                progress.add(p);
            }
        });
        return editor;
    }

    // Polls for up to 1500 rounds of 10 ms (about 15 s), idling the main looper each round so
    // callbacks posted to it run. The final idle flushes anything posted alongside the first
    // event.
    private void awaitEvent() throws InterruptedException {
        for (int i = 0; i < 1500 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editsTwoClipsWithStickersAndEffectsIntoOneMp4() throws Exception {
        File png = new File(dir, "logo.png");
        // A real 8x8 transparent PNG, so the first image sticker has a readable file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
        GMediaEditor editor = editor();
        // 0.6 s of clip 1 from 0.2 s, held for 0.5 s at 0.3 s and gray; then all of clip 2
        List<IBaseEffect> effects = new ArrayList<>();
        effects.add(new GTimePauseEffect(0.3f, 0.5f));
        effects.add(new GGrayEffect(0f, 0f));
        editor.addVideoClip(new GVideoClip(video("a.mp4", true), 0.2f, 0.6f, 1f, GScaleType.TYPE_CENTER_CROP, effects));
        editor.addVideoClip(new GVideoClip(video("b.mp4", false)));
        GImageSticker sticker = new GImageSticker(0f, 1f, png.getAbsolutePath());
        sticker.setEffectList(Collections.singletonList(new GTranslationEffect(0f, 1f, 20, 10)));
        editor.addSticker(sticker);
        // This sticker's file does not exist, yet the job below still ends in success, so a
        // missing sticker file does not fail the edit.
        editor.addSticker(new GImageSticker(0.5f, 1f, new File(dir, "missing.gif").getAbsolutePath()));
        editor.addSticker(new GTextSticker(1f, 1f, "GG"));
        String out = new File(dir, "out.mp4").getAbsolutePath();

        editor.process(out, new GVideoEncodeSetting(640, 360, 0, 30, 1));
        awaitEvent();

        assertEquals(Collections.singletonList("success"), events);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        // One command mixes the audio, and one muxes it with the encoded video.
        assertEquals(2, FFmpegNatives.commands.size());
        // clip 1's sound, cut around the pause and read from its trim-in point, cut to 2.1 s
        String mix = String.join(" ", FFmpegNatives.commands.get(0));
        // The pause falls 0.3 s into the clip, so the first part reads 0.200 to 0.500. The rest of
        // the 0.6 s (0.300 from 0.500) is delayed 0.3 + 0.5 = 800 ms. Clip 2 has no audio track,
        // so only two inputs are mixed. The total is 0.6 + 0.5 + 1.0 = 2.1 s.
        assertTrue(mix, mix.contains("[0:a]atrim=start=0.200:duration=0.300,asetpts=PTS-STARTPTS,volume=1.000,adelay=0|0[a0];"
                + "[1:a]atrim=start=0.500:duration=0.300,asetpts=PTS-STARTPTS,volume=1.000,adelay=800|800[a1];"
                + "[a0][a1]amix=inputs=2"));
        // The mix's output file is the fifth argument of the mux command, so the mux reads what
        // the mix wrote.
        assertTrue(mix, mix.endsWith("-t 2.100 -c:a aac -y " + FFmpegNatives.commands.get(1).get(4)));
        List<String> mux = FFmpegNatives.commands.get(1);
        assertTrue(mux.get(2), mux.get(2).endsWith("_temp_video.mp4"));
        assertEquals(out, mux.get(mux.size() - 1));
    }

    @Test
    public void cancelReportsCancelOnce() throws Exception {
        GMediaEditor editor = editor();
        editor.addVideoClip(new GVideoClip(video("c.mp4", false)));

        editor.process(new File(dir, "cancelled.mp4").getAbsolutePath(), new GVideoEncodeSetting(320, 240, 0, 30, 1));
        // Cancels right after process() returns, before the work can finish.
        editor.cancel();
        awaitEvent();
        // Waits and flushes the looper again so a second, late callback would show up in events.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("error " + ProcessorErrorCode.CANCEL + " 0"), events);
    }

    /** The decoder hands each frame to the video layer; the layer wakes to that frame's range. */
    @Test
    public void layerWakesToTheRangeOfEachDecodedFrame() throws Exception {
        SyncChannel channel = new SyncChannel();
        Thread decoder = new Thread(() -> {
            for (int i = 1; i <= 50; i++) {
                // Frame i covers [i*33,333 µs, +33,333 µs); only the first call passes true.
                channel.seek(i == 1, i * 33_333L, 33_333L);
            }
        });
        decoder.start();
        for (int i = 1; i <= 50; i++) {
            channel.waitForFrame();
            // Each wait must see the next frame in order, with none skipped or repeated, for
            // example 99,999 µs on the third.
            assertEquals(i * 33_333L, channel.getStartUs());
        }
        decoder.join();
    }

    /** A gray effect that is kept stays drawn after its window; one that is not kept ends with it. */
    @Test
    public void keptEffectIsDrawnAfterItsWindow() {
        // Initialises an editor with the context before the filters are made.
        editor();
        GGrayEffect kept = new GGrayEffect(1f, 1f);
        kept.setKeep(true);
        // 3,000,000 µs (3 s) lies past the effect's window, so only the kept effect still draws.
        assertTrue(new GrayFilter(kept, 0).shouldDraw(3_000_000));
        assertFalse(new GrayFilter(new GGrayEffect(1f, 1f), 0).shouldDraw(3_000_000));
    }
}
