/*
 * Runs FFmpegCmd's Java-side paths with no native library present: audio probing through
 * MediaExtractor, failure reporting for commands, the list file that concat writes, and the order
 * in which GameFFmpegManager asks its loader for libraries.
 */
package com.bytedance.game.gffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ffmpeg-cmd library is not built here, so commands take the missing-library path.
 */
@RunWith(RobolectricTestRunner.class)
public class FFmpegCmdTest {

    /**
     * The listener appends in call order, so the asserts check both which callbacks came and in
     * what sequence.
     */
    private final List<String> results = new ArrayList<>();

    private final FFmpegCmd.OnCmdExecListener listener = new FFmpegCmd.OnCmdExecListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(int returnCode, String errMsg) {
            results.add("failure " + returnCode);
        }

        @Override
        public void onProgress(float progress) {
            results.add("progress " + progress);
        }
    };

    @Test
    public void parseMediaInfoReadsTheAudioTrack() {
        String song = "/sdcard/song.m4a";
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 2_500_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song), audio, new byte[16]);
        String silent = "/sdcard/silent.mp4";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(silent),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[16]);

        // Mode 0 reads the audio track, so the song's 2.5 s duration comes back in microseconds.
        // The silent file has only a video track, so the same mode yields null for it.
        assertEquals(2_500_000L, FFmpegCmd.parseMediaInfo(song, 0).durationUs);
        assertNull(FFmpegCmd.parseMediaInfo(silent, 0));
        // the video probe is native
        assertNull(FFmpegCmd.parseMediaInfo(silent, 1));
    }

    @Test
    public void commandsFailWithoutTheNativeLibrary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // execCmd gets a null context here, and the failure still reaches the listener.
        FFmpegCmd.execCmd(null, new CmdList().append("ffmpeg").append("-version"), listener, 1,
                FFmpegCmd.FFmpegLogLevel.ERROR);
        // The second path holds a single quote, which checks how the list file escapes it.
        FFmpegCmd.concat(context, Arrays.asList("/sdcard/a.mp4", "/sdcard/it's.mp4"), "/sdcard/all.mp4",
                listener, 2, FFmpegCmd.FFmpegLogLevel.ERROR);

        // Both commands report the same failure code, with no success or progress callback.
        assertEquals(Arrays.asList("failure -999", "failure -999"), results);
        File list = new File(context.getExternalFilesDir("g"), "tempConcatText.txt");
        // The list file is written even though the command then fails. Each path is wrapped in
        // single quotes, and an inner quote becomes '\'' (close, escaped quote, reopen).
        assertEquals(Arrays.asList("file '/sdcard/a.mp4'", "file '/sdcard/it'\\''s.mp4'"),
                Files.readAllLines(list.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void libraryLoaderIsAskedForEachLibrary() {
        List<String> asked = new ArrayList<>();
        // The loader refuses only avfilter, yet all six names are still asked, so loading does not
        // stop at the first refusal and the overall result is false.
        GameFFmpegManager.setLibraryLoader(name -> {
            asked.add(name);
            return !name.equals("avfilter");
        });
        try {
            assertFalse(GameFFmpegManager.loadLibrary());
        } finally {
            // The loader is static, so it is reset even when the assert fails, which keeps this
            // one out of other tests.
            GameFFmpegManager.setLibraryLoader(null);
        }
        assertEquals(Arrays.asList("avutil", "swresample", "avcodec", "avfilter", "avformat", "ffmpeg-cmd"), asked);
    }
}
