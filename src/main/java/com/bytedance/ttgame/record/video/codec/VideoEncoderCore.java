/*
 * Wraps an H.264 MediaCodec encoder, preferring a hardware one, that takes frames through an input
 * Surface and feeds the encoded samples to a shared MuxerWrapper. create picks an encoder and
 * builds the MediaFormat, and the constructor configures and starts the codec. Callers then draw
 * into getInputSurface and call drain repeatedly to move output into the muxer. drain also tracks
 * key frames and asks the codec for a new sync frame when none has appeared for a configured
 * interval. Once an end-of-stream buffer is drained, the codec is released and later drain calls
 * return immediately.
 */
package com.bytedance.ttgame.record.video.codec;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.bytedance.gamerecord.ulien.common.MuxerWrapper;
import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.gamerecord.ulien.utils.UlienReporter;
import com.bytedance.ttgame.record.video.RecordConfig2;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

/**
 * This class wraps up the core components for a MediaCodec video encoder
 */
class VideoEncoderCore {

    private static final String TAG = "VideoEncoderCore";

    /**
     * H.264/AVC video format
     */
    public static final String MIME_TYPE = "video/avc";

    /**
     * Used to look up a hardware encoder and as the format frame rate on that path; the fallback
     * path in create may use a different rate from calculateCompatibleSize.
     */
    private static final int FRAME_RATE = 30; // 30fps

    /**
     * This is the value of MediaCodec.CONFIGURE_FLAG_ENCODE, so configure sets the codec up as an
     * encoder rather than a decoder.
     */
    private static final int ENCODE_FLAG = 1;

    /**
     * Each dequeueOutputBuffer call waits at most 1 ms, so a drain with nothing pending returns
     * quickly; while the stream is ending, the loop keeps polling at this interval.
     */
    private static final int DEFAULT_TIMEOUT_US = 1000;
    /**
     * Sync-request states: IDLE means no request is pending, RUNNING means drain should request a
     * sync frame before returning, and STOPPING means a request was sent and no key frame has
     * arrived since.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPING = 2;

    /**
     * Encoder, null once released
     */
    private MediaCodec mediaCodec;

    /**
     * Timeout for dequeueing output buffers
     */
    private int dequeueTimeoutUs = DEFAULT_TIMEOUT_US;

    /**
     * Surface backing the input to the mediaCodec.
     */
    private final Surface inputSurface;

    /**
     * The muxer assigns this track on the format-change event; it stays -1 until then, and samples
     * are not written while it is negative.
     */
    private int muxerTrackIndex = -1;

    /**
     * Only guards the one-time report of event code 2 for this instance.
     */
    private final AtomicBoolean muxerStarted = new AtomicBoolean(false);

    /**
     * Set once an output buffer carries BUFFER_FLAG_END_OF_STREAM; after that, drain returns
     * without touching the codec.
     */
    private boolean endOfStream = false;

    /**
     * Last sync time stamp for auto-sync.
     */
    private long lastSyncTimeUs = -1;

    /**
     * Sync frame request state: STATE_IDLE/STATE_RUNNING/STATE_STOPPING
     */
    private int syncState = STATE_IDLE;

    /**
     * Used for requesting a sync frame
     */
    private final Bundle encoderParams = new Bundle();
    /**
     * Used for getting MediaCodec output buffers
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    @SneakyThrows
    VideoEncoderCore(MediaCodecInfo encoderInfo,
                     MediaFormat format) {

        VideoLogger.debug(TAG, "format:" + format.toString());
        String codecName = encoderInfo.getName();
        boolean hardwareAccel = MediaCodecUtils.isHardwareEncoder(encoderInfo);
        // Records the chosen codec, whether it is a hardware encoder, and the full format before
        // creation is attempted.
        EventTracker.begin("ulien_create_video_encoder")
                .put("codec_name", codecName)
                .put("hardware_accel", hardwareAccel)
                .putText("codec_format", format.toString())
                .send();

        try {
            mediaCodec = MediaCodec.createByCodecName(encoderInfo.getName());
            mediaCodec.configure(format, null, null, ENCODE_FLAG);
            EventTracker.startStep("createByCodecName")
                    .put("result", 0)
                    .finishStep();

        } catch (Exception e) {
            EventTracker.startStep("createByCodecName")
                    .put("result", -1)
                    .put("message", e.getMessage())
                    .finishStep();
            // A creation or configure failure is reported as error code 303 and the original
            // exception is rethrown, so no instance is returned.
            UlienError error = UlienError.fromCode(303);
            UlienReporter.instance().report(error);
            throw e;
        }

        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
    }

    /**
     * Builds the format in one of two ways. If a hardware encoder supports the expected size at 30
     * fps, that size and rate are used directly. Otherwise any H.264 encoder is taken, and
     * calculateCompatibleSize returns an array of width, height and frame rate that replaces the
     * expected values. When no encoder exists at all, error 302 is reported and a RuntimeException
     * is thrown.
     */
    public static VideoEncoderCore create(Resolution expectQuality, int width, int height) {

        Point expectSize = expectQuality.computeSize(width, height);
        MediaCodecInfo selectedInfo = MediaCodecUtils.findHardwareEncoder(MIME_TYPE,
                expectSize.x, expectSize.y, FRAME_RATE);

        MediaFormat format;
        if (selectedInfo != null) {
            format = MediaFormat.createVideoFormat(MIME_TYPE, expectSize.x, expectSize.y);
            int bitrate = MediaCodecUtils.calculateBitrate(selectedInfo,
                    MIME_TYPE, expectSize.x, expectSize.y, FRAME_RATE);

            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        } else {
            selectedInfo =  MediaCodecUtils.findEncoderByMimeType(MIME_TYPE);

            if (selectedInfo == null) {
                VideoLogger.error(TAG, "Not found encoder:" + MIME_TYPE);
                UlienError error = UlienError.fromCode(302);
                UlienReporter.instance().report(error);
                throw new RuntimeException("Not found encoder:" + MIME_TYPE);
            }

            MediaCodecInfo.CodecCapabilities caps = selectedInfo.getCapabilitiesForType(MIME_TYPE);

            int[] encodeParams = MediaCodecUtils.calculateCompatibleSize(caps,
                    expectSize.x, expectSize.y, FRAME_RATE);

            format = MediaFormat.createVideoFormat(MIME_TYPE, encodeParams[0], encodeParams[1]);
            int bitrate = MediaCodecUtils.calculateBitrate(selectedInfo,
                    MIME_TYPE, encodeParams[0], encodeParams[1], encodeParams[2]);

            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, encodeParams[2]);
        }

        // Variable bitrate mode is only set on API 21 and later, where KEY_BITRATE_MODE exists;
        // older devices keep the codec's default mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }

        // COLOR_FormatSurface matches input that arrives through createInputSurface rather than
        // byte buffers. An I-frame interval of 1 asks for a key frame about every second.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        return new VideoEncoderCore(selectedInfo, format);
    }

    /**
     * @return  input surface of the encoder
     */
    public Surface getInputSurface() {
        return inputSurface;
    }


    /**
     * Synchronized and null-guarded, so repeated calls are harmless. Nulling the field makes drain
     * and requestSyncFrame return early afterwards; drain calls this itself after end of stream.
     */
    public synchronized void release() {
        if (mediaCodec != null) {
            VideoLogger.debug(TAG, "releasing video encoder object");
            EventTracker.startStep("releaseVideoEncoder")
                    .finishStep();
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    /**
     * Pulls every available output buffer and writes it to the muxer. With endOfStream false, it
     * stops at the first INFO_TRY_AGAIN_LATER. With it true, it first signals end of input on the
     * surface and keeps polling through timeouts until the EOS buffer appears. The parameter
     * shadows the field of the same name: the parameter says the caller is ending, and the field
     * says the codec has finished.
     */
    void drain(MuxerWrapper muxerWrapper, boolean endOfStream) {
        // There is no mediaCodec.
        if (mediaCodec == null) {
            return;
        }

        // End of stream already reached?
        if (this.endOfStream) {
            return;
        }

        if (endOfStream) {
            VideoLogger.debug(TAG, "sending EOS to encoder");
            mediaCodec.signalEndOfInputStream();
        }

        // The single BufferInfo instance is reused and reset on each pass, so flags from a
        // previous buffer cannot carry into the next.
        MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
        ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();
        int encodeStatus;
        while (true) {
            // 重置
            bufferInfo.set(0, 0, 0, 0);

            encodeStatus = mediaCodec.dequeueOutputBuffer(bufferInfo, dequeueTimeoutUs);

            // When the stream is ending, this branch falls through and the loop polls again,
            // waiting for the EOS buffer.
            if (encodeStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break; // out of while
                }
            } else if (encodeStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Should happen before receiving buffers, and should only happen once before the first output buffer is received.
                encoderOutputBuffers = mediaCodec.getOutputBuffers();
            } else if (encodeStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once before the first output buffer is received
                if (muxerWrapper.isStarted()) {
                    // A second format change after the muxer has started cannot be applied to an
                    // existing MediaMuxer track, so it is treated as fatal.
                    throw new RuntimeException("format changed twice");
                }

                MediaFormat newFormat = mediaCodec.getOutputFormat();
                VideoLogger.debug(TAG, "encoder output format changed: " + newFormat);

                // The new format carries the codec-specific data, so the track is added from it
                // here. A negative index means the muxer did not take the track, and samples are
                // then skipped.
                muxerTrackIndex = muxerWrapper.addTrack(newFormat);
                if (muxerTrackIndex >= 0) {
                    muxerWrapper.tryStart();
                    if (!muxerStarted.get()) {
                        muxerStarted.set(true);
                        UlienReporter.instance().report(UlienEvent.fromCode(2));
                    }
                } else {
                    VideoLogger.warn(TAG, "media muxer has been start!");
                }

            } else if (encodeStatus < 0) {
                // unexpected result from encoder.dequeueOutputBuffer: encodeStatus
                VideoLogger.warn(TAG, "unexpected result from encoder.dequeueOutputBuffer:" + encodeStatus);
                // let's ignore it
            } else {
                // encode status >= 0
                ByteBuffer encodedData = encoderOutputBuffers[encodeStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encodeStatus + " was null");
                }

                // Key frames, natural or requested, record their timestamp and clear any pending
                // request. For a non-key frame, a request is armed when the gap since the last key
                // frame exceeds frameTimeoutMs in microseconds. For example, with frameTimeoutMs
                // 2000, a last key at 1,000,000 us and the current frame at 3,500,000 us, the gap
                // of 2,500,000 exceeds 2,000,000 and syncState becomes RUNNING. Nothing is armed
                // before the first key frame, while lastSyncTimeUs is still -1, or while a request
                // is pending.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    // Reset auto sync counter
                    lastSyncTimeUs = bufferInfo.presentationTimeUs;
                    syncState = STATE_IDLE;
                } else {
                    // Auto-Sync check.
                    final long autosyncInterval = RecordConfig2.CaptureDefaults.frameTimeoutMs * 1000L;
                    final long currentTimeUs = bufferInfo.presentationTimeUs;
                    if (syncState == STATE_IDLE
                            && lastSyncTimeUs != -1
                            && autosyncInterval > 0
                            && currentTimeUs - lastSyncTimeUs > autosyncInterval) {
                        syncState = STATE_RUNNING;
                    }
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    VideoLogger.debug(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Zeroing the size makes the write step below skip this buffer while it is
                    // still released to the codec.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {

                    // Samples are written only once tryStart reports true and this encoder has a
                    // track; otherwise the buffer is dropped but still released.
                    if (muxerWrapper.tryStart() && muxerTrackIndex >= 0) {
                        // adjust the ByteBuffer values to match BufferInfo (not needed?)
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);

                        muxerWrapper.writeSampleData(muxerTrackIndex, encodedData, bufferInfo);
                    }
                }

                // Every dequeued buffer is handed back, written or not, so the codec does not run
                // out of output buffers.
                mediaCodec.releaseOutputBuffer(encodeStatus, false);

                // EOS while the caller asked to end reports event 4 with the output path; EOS
                // arriving during an ordinary drain is reported as error 305. Both paths leave the
                // loop with the field set, so the codec is released below.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    this.endOfStream = true;
                    if (endOfStream) {
                        VideoLogger.debug(TAG, "end of stream reached");
                        UlienEvent event = UlienEvent.fromCode(4);
                        event.data = muxerWrapper.getOutputPath();
                        UlienReporter.instance().report(event);
                        break;
                    } else {
                        VideoLogger.warn(TAG, "reached end of stream unexpectedly");
                        UlienError error = UlienError.fromCode(305);
                        UlienReporter.instance().report(error);
                        break;
                    }
                }
            }
        }

        // Release the encoder once the end of stream is reached.
        if (this.endOfStream) {
            this.release();
        } else if (syncState == STATE_RUNNING) {
            // The sync-frame request is sent after the loop, at most once per drain call.
            requestSyncFrame();
        }
    }

    /**
     * Request a sync frame immediately.
     */
    private void requestSyncFrame() {
        // Reads the field once, so the null check and the setParameters call use the same
        // reference. Moving to STOPPING blocks further requests until a key frame resets the state
        // to IDLE in drain.
        MediaCodec localMediaCodec = mediaCodec;
        if (localMediaCodec == null) {
            return;
        }
        encoderParams.clear();
        encoderParams.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        localMediaCodec.setParameters(encoderParams);

        syncState = STATE_STOPPING;
    }
}
