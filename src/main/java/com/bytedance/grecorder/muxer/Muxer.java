/*
 * Takes the encoders' output as a ConsumerBase. start opens one MPEG-4 file and registers
 * whichever formats are present, and onVideoFrame and onAudioFrame append samples to their tracks.
 * end stops the file and reports to the listener once. Every entry point shares one lock, so
 * samples from the two encoders never interleave with start, end or reset. reset must run before
 * another recording, since end leaves ended set.
 */
package com.bytedance.grecorder.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.bytedance.grecorder.base.api.ConsumerBase;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.storage.StorageManager2;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Writes the encoded video and audio of one recording into an MP4 file. The file goes into
 * saveDir under outputFileName when they are set, else into the recorder's video directory under a
 * time-stamped name. end() reports the path, or error 5 when nothing could be written.
 */
public class Muxer extends ConsumerBase {

    private static final String TAG = "GRecorderMuxer";
    public static final int ERROR_MUXER = 5;

    /**
     * Kept across recordings; reset does not clear them.
     */
    private String saveDir;
    private String outputFileName;

    private MediaMuxer mediaMuxer;
    /**
     * -1 means no such track, either because the format was null or because the muxer is closed;
     * samples for it are dropped.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;
    /**
     * True from end until reset; it makes end run once and stops any later writes.
     */
    private boolean ended;
    private String outputPath;
    private ConsumerListener listener;

    public Muxer() {
        super("muxer");
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    @Override
    public void setListener(ConsumerListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(MediaFormat videoFormat, MediaFormat audioFormat) {
        try {
            StorageManager2 storage = StorageManager2.getInstance();
            if (!TextUtils.isEmpty(saveDir)) {
                // Handed to the storage manager before the file is made, so the new file lands in
                // saveDir.
                storage.setSaveDir(StorageManager2.FileCategory.SCREEN_RECORD, saveDir);
            }
            File file = TextUtils.isEmpty(outputFileName) ? storage.newVideoFile() : storage.newVideoFile(outputFileName);
            outputPath = file.getAbsolutePath();
            mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Tracks must be added before MediaMuxer.start; a null format leaves its track at -1.
            videoTrack = videoFormat != null ? mediaMuxer.addTrack(videoFormat) : -1;
            audioTrack = audioFormat != null ? mediaMuxer.addTrack(audioFormat) : -1;
            mediaMuxer.start();
            // Set only after start succeeded. Any failure above releases the muxer and leaves
            // started false, so end later reports that the muxer was not started.
            started = true;
            Logger2.i(TAG, "start, track " + trackId + " to " + outputPath);
        } catch (Exception e) {
            Logger2.logTr(TAG, e);
            releaseMuxer();
        }
    }

    @Override
    public synchronized void onVideoFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        write(videoTrack, buffer, bufferInfo);
    }

    @Override
    public synchronized void onAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        write(audioTrack, buffer, bufferInfo);
    }

    private void write(int track, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Samples that come before start, after end, or for a missing track are dropped without
        // notice.
        if (!started || ended || track < 0) {
            return;
        }
        try {
            mediaMuxer.writeSampleData(track, buffer, bufferInfo);
        } catch (Exception e) {
            Logger2.logTr(TAG, e);
        }
    }

    @Override
    public void end() {
        String path;
        String error = null;
        synchronized (this) {
            if (ended) {
                return;
            }
            // Set before stopping, so samples arriving during or after the stop are dropped.
            ended = true;
            path = outputPath;
            if (!started) {
                error = "muxer not started";
            } else {
                try {
                    // The last video path is recorded only when stop succeeded.
                    mediaMuxer.stop();
                    StorageManager2.getInstance().setLastVideoFilePath(path);
                } catch (Exception e) {
                    Logger2.logTr(TAG, e);
                    error = "muxer stop failed: " + e.getMessage();
                }
            }
            releaseMuxer();
        }
        // The listener runs after the lock is released. It gets error 5 with the reason when the
        // muxer never started or when stop threw.
        ConsumerListener l = listener;
        if (l != null) {
            if (error == null) {
                l.onSuccess(path);
            } else {
                l.onError(ERROR_MUXER, error);
            }
        }
    }

    @Override
    public synchronized boolean isEnd() {
        return ended;
    }

    /**
     * Readies the muxer for the next recording; a recording still open is dropped.
     */
    @Override
    public synchronized void reset() {
        // Releases without stop and clears ended, so the next recording's end can report again.
        releaseMuxer();
        ended = false;
        outputPath = null;
    }

    private void releaseMuxer() {
        if (mediaMuxer != null) {
            try {
                mediaMuxer.release();
            } catch (Exception e) {
                Logger2.logTr(TAG, e);
            }
            mediaMuxer = null;
        }
        // Cleared even when no muxer was open, so write drops everything until the next successful
        // start.
        started = false;
        videoTrack = -1;
        audioTrack = -1;
    }
}
