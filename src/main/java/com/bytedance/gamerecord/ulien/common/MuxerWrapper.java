/*
 * Wraps one MP4 MediaMuxer for an output path so that start and stop exclude concurrent sample
 * writes: writes hold the read lock, while start and stop take the write lock. Callers add every
 * track before starting, then write samples per track, and the wrapper drops samples whose
 * timestamps go backwards; stop then stops and releases the muxer and clears the track table.
 * Timestamps come from getElapsedNanos, which starts the shared PausableClock on first use and
 * subtracts paused time. Once stopped, an instance cannot start again, because the muxer reference
 * stays null.
 */
package com.bytedance.gamerecord.ulien.common;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.bytedance.gamerecord.ulien.utils.UlienLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * MediaMuxer的封装，保证启停与写入数据的方法是互斥的
 */
@SuppressLint("NewApi")
public class MuxerWrapper {
    private static final String TAG = "MuxerWrapper";

    public static final String AUDIO_TRACK_TYPE = "audio";
    public static final String VIDEO_TRACK_TYPE = "video";

    private final String outputPath;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private volatile MediaMuxer muxer;
    /**
     * Slots are indexed by trackId modulo 10, so ids 0 and 10 would share slot 0, the later one
     * replacing the earlier.
     */
    protected final MediaTrackInfo[] tracks = new MediaTrackInfo[10]; //轨道添加顺序和ID保持一致
    /**
     * Stays -1 until the first getElapsedNanos call fixes the time origin.
     */
    private volatile long startTimeNs = -1;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public MuxerWrapper(String outputPath) {
        this.outputPath = outputPath;
        try {
            // The output file is opened at construction; an IOException escapes unchecked through
            // sneakyThrow rather than wrapped.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            // 不声明受检异常，原样抛出 IOException
            throw MuxerWrapper.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Hook for subclasses that tryStart consults before starting; this base version allows
     * starting at once.
     */
    public boolean shouldStart() {
        return true;
    }

    public void start() {
        // The unlocked check is only a fast exit; the compareAndSet under the write lock makes
        // muxer.start run once even if several threads get past it.
        if (muxer == null || started.get()) {
            if (muxer == null) {
                UlienLogger.debug(TAG, "start: mMuxer is null");
            }
            return;
        }
        try {
            lock.writeLock().lock();
            if (muxer != null) {
                if (started.compareAndSet(false, true)) {
                    UlienLogger.debug(TAG, "muxer start");
                    muxer.start();
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean isStarted() {
        return muxer != null && started.get();
    }

    public boolean isMuxerReleased() {
        return muxer == null;
    }

    /**
     * 检查是否满足混合器已启动的条件，如果混合期还满足，则启动混合器
     * @return 混合器状态
     */
    public boolean tryStart() {
        // Returns false once released, otherwise whether the muxer is started after at most one
        // start attempt.
        if (isMuxerReleased()) return false;
        if (!started.get()) {
            if (shouldStart()) {
                start();
            }
            return started.get();
        } else {
            return true;
        }
    }
    /**
     * 向混合器里添加轨道
     * 注意：
     * 1. 不能在混合器启动之后添加轨道
     * 2. 这个方法不支持并发调用
     * @param format MediaFormat
     * @return 轨道ID
     */
    public int addTrack(MediaFormat format) {
        // After start, -1 is returned in place of a track id.
        if (started.get()) {
            UlienLogger.error(TAG, "add track[" + format.getString("mime") + "] failed, has been start.");
            return -1;
        }
        final int trackId = muxer.addTrack(format);
        UlienLogger.debug(TAG, "add track[" + format.getString("mime") + "], trackId=" + trackId);
        final MediaTrackInfo track = new MediaTrackInfo(format, trackId, System.currentTimeMillis());
        //按 trackId 对数组长度取模存放
        int remainder = trackId % tracks.length;
        tracks[remainder] = track;
        return trackId;
    }

    /**
     * 写入单个轨道的数据至混合器
     * @param trackIndex  轨道id
     * @param data ByteBuffer
     * @param bufferInfo MediaCodec.BufferInfo
     */
    public void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        // Samples for an id with no recorded track are dropped without logging, and writes before
        // start return under the read lock, so they are dropped too.
        int remainder = trackIndex % tracks.length;
        MediaTrackInfo mediaTrackInfo = tracks[remainder];
        if (mediaTrackInfo != null) {
            try {
                lock.readLock().lock();
                if (!started.get()) return;
                if (muxer != null) {
                    // Equal timestamps pass and only a pts below the track's last written one is
                    // dropped, e.g. last 33000 us then 32000 us is dropped while 33000 is written;
                    // lastPtsUs starts at 0, so a negative first pts is dropped.
                    if (bufferInfo.presentationTimeUs < mediaTrackInfo.lastPtsUs) {
                        UlienLogger.error(TAG, "writeSampleData: size: " + bufferInfo.size + ", pts[" + bufferInfo.presentationTimeUs + "] < last pts[" + mediaTrackInfo.lastPtsUs + "], drop data, " + mediaTrackInfo );
                        return;
                    }
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                    // Updated only after writeSampleData returns, so a throwing write leaves the
                    // last pts and byte count unchanged.
                    mediaTrackInfo.lastPtsUs = bufferInfo.presentationTimeUs;
                    mediaTrackInfo.addWriteSize(bufferInfo.size);
                }
            } finally {
                lock.readLock().unlock();
            }
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void stop() {
        // No-op if the muxer is already released. A muxer that was never started is only released.
        if (muxer == null) {
            UlienLogger.debug(TAG, "stop: mMuxer is null");
            return;
        }
        try {
            lock.writeLock().lock();
            // The write lock guarantees no write is in progress; a started muxer is stopped,
            // released and its tracks logged, while an unstarted one is only released, since
            // MediaMuxer.stop requires a started muxer.
            if (muxer != null && started.compareAndSet(true, false)) {
                UlienLogger.debug(TAG, "muxer stop");
                muxer.stop();
                UlienLogger.debug(TAG, "muxer release");
                muxer.release();
                muxer = null;
                //输出每条轨道的总写入结果
                dumpTracks();
                //回收
                Arrays.fill(tracks,null);
            } else if (muxer != null && !started.get()) {
                UlienLogger.debug(TAG, "muxer release");
                muxer.release();
                muxer = null;
                Arrays.fill(tracks,null);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }


    public long getElapsedNanos() {
        // The first call sets the origin and resets the static PausableClock, so pauses recorded
        // before it are discarded; that clock is shared by every MuxerWrapper.
        if (startTimeNs <= 0) {
            long now = System.nanoTime();
            PausableClock.reset(now);
            startTimeNs = now;
        }
        // E.g. 5 s after the origin with 2 s of completed pauses gives 3,000,000,000 ns; a pause
        // still open is not subtracted until resume, so the value keeps growing while paused.
        return System.nanoTime() - startTimeNs - PausableClock.getPausedDurationNs();
    }

    public long getElapsedUs() {
        return getElapsedNanos() / 1000L;
    }


    /**
     * Pause and resume act on the static PausableClock, so they shift every wrapper's elapsed
     * time, not just this one's.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            PausableClock.pause();
        } else {
            PausableClock.resume();
        }
    }
    public boolean isPaused() {
        return PausableClock.isPaused();
    }

    /**
     * 输出每条轨道的总写入结果
     */
    public void dumpTracks() {
        for (MediaTrackInfo track : tracks) {
            if (track != null) {
                UlienLogger.debug(TAG, track.toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Per-track record kept in the tracks table: writeSampleData checks and updates lastPtsUs and
     * the byte total, and dumpTracks logs them at stop.
     */
    public static class MediaTrackInfo {
        final String type;//轨道类型，如audio,video,(自己维护类型)
        final MediaFormat format;//轨道的Format
        final long trackId;//轨道的ID
        final long createTimeMs;//轨道创建的时间
        long writeDataSize = 0;//轨道写入的字节数
        /**
         * Starts at 0, which sets the floor for the first sample's pts.
         */
        long lastPtsUs;//轨道最后写入的时间

        //trackId：添加轨道后返回的Track Index
        public MediaTrackInfo(MediaFormat format, long trackId, long createTimeMs) {
            this.trackId = trackId;
            this.format = format;
            this.createTimeMs = createTimeMs;
            // Any MIME type not starting with "audio" is labelled video.
            this.type = format.getString(MediaFormat.KEY_MIME).startsWith("audio")? AUDIO_TRACK_TYPE : VIDEO_TRACK_TYPE;
        }

        //累计写入的size
        public void addWriteSize(int size) {
            // Negative sizes are ignored, so the total never shrinks.
            if (size >= 0) {
                writeDataSize += size;
            }
        }
        @Override
        public String toString() {
            return "MediaTrackInfo{" +
                    "trackId=" + trackId +
                    ", type=" + type +
                    ", writeDataSize=" + writeDataSize +
                    ", lastPtsUs=" + lastPtsUs +
                    '}';
        }

        public String getType() {
            return type;
        }

        public long getCreateTime() {
            return createTimeMs;
        }
    }
}
