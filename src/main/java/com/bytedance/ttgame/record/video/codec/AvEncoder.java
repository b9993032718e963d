/*
 * Ties one video encoder to one muxer that writes the recording file named by the config. The
 * constructor builds the muxer after removing any file already at the path. If that fails, an
 * error is reported, the muxer stays null, and every later method allows for that null.
 * createEncoder must run before getSurface or setPaused do anything.
 */
package com.bytedance.ttgame.record.video.codec;

import android.view.Surface;

import com.bytedance.gamerecord.ulien.common.MuxerWrapper;
import com.bytedance.gamerecord.ulien.utils.UlienReporter;
import com.bytedance.ttgame.record.video.RecordConfig2;
import com.bytedance.ttgame.record.video.RecordType;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AvEncoder {
    private static final String TAG = "AVEncoder";

    private RecordConfig2 config;
    private boolean audioEnabled = false;
    private VideoEncoderCore encoder;

    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final Object lock = new Object();
    /**
     * Null when the path could not be prepared or construction threw; volatile makes the write
     * visible to other threads.
     */
    private volatile MuxerWrapper muxer;


    public AvEncoder(RecordConfig2 config) {
        this.config = config;
        createMuxer(config.getFilePath());
    }

    public AvEncoder(RecordConfig2 config, boolean enableAudioEncoder) {
        this(config);
        this.audioEnabled = enableAudioEncoder;
    }

    private void createMuxer(String filePath) {
        // The path must be non-empty, and any file there must be removable; otherwise code 500 is
        // reported with the path appended and no muxer is built.
        if (!MediaCodecUtils.deleteExistingFile(filePath)) {
            VideoLogger.info(TAG, "Invalid file path, or file has existed: " + filePath);
            UlienError ulienError = UlienError.fromCode(500);
            ulienError.message = UlienError.describeCode(ulienError.code) + ": " + filePath;
            UlienReporter.instance().report(ulienError);
            return;
        }

        try {
            muxer =  new MuxerWrapper(filePath) {

                @Override
                public boolean shouldStart() {
                    // Returns true only for ALL or VIDEO recordings whose inherited track list
                    // holds a non-null entry of type video; other media types always return false.
                    if (config.getMediaType() == RecordType.ALL || config.getMediaType() == RecordType.VIDEO) {
                        boolean containVideoTrack = false;
                        for(MediaTrackInfo mediaTrackInfo : tracks){
                            if(mediaTrackInfo != null && mediaTrackInfo.getType().equals("video")) {
                                containVideoTrack = true;
                                break;
                            }
                        }
                        return containVideoTrack;
                    }
                    return false;
                }
            };
            VideoLogger.info(TAG, "create MuxerWrapper success");

        } catch (Exception ioe) {
            VideoLogger.verboseWithThrowable(TAG, ioe.getMessage(), ioe);
            UlienReporter.instance().report(UlienError.fromCode(306));
        }
    }


    public void createEncoder(Resolution resolution, int videoWidth, int videoHeight) {
        // Only the first successful call creates the encoder and later calls are ignored; a failed
        // create leaves it null, so a retry is possible.
        if (encoder == null) {
            try {
                encoder = VideoEncoderCore.create(resolution, videoWidth, videoHeight);
            } catch (Exception e) {
                VideoLogger.verboseWithThrowable(TAG, e.getMessage(), e);
            }
        }
    }

    public void setPaused(boolean paused) {
        if (encoder != null) {
            // Hands the shared muxer, which may be null, to the encoder together with the paused
            // flag.
            encoder.drain(muxer, paused);
        }
    }

    public Surface getSurface() {
        if (encoder != null) {
            return encoder.getInputSurface();
        }
        return null;
    }

    public boolean isAudioMuted() {
        return muxer != null && muxer.isPaused();
    }

    /**
     * Muting here is the muxer's paused flag, so isAudioMuted reads the same state back.
     */
    public void setAudioMuted(boolean mute) {
        if (muxer != null) {
            muxer.setPaused(mute);
        }
    }

    public boolean stop() {
        // cancelled is set even when there is no muxer. The method returns true only when
        // muxer.stop returns without throwing.
        cancelled.set(true);
        if (muxer != null) {
            try {
                muxer.stop();
                return true;
            } catch (Exception e) {
                VideoLogger.verboseWithThrowable(TAG, e.getMessage(), e);
            }
        }
        return false;
    }

    public boolean isCancelled() {
        return this.cancelled.get();
    }

    public long getRecordedTime() {
        if (muxer != null) {
            return muxer.getElapsedNanos();
        }
        return 0;
    }
}
