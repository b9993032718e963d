/*
 * Writes encoded audio and video samples into an MPEG-4 file through Android's MediaMuxer and
 * reports progress and completion to the editor handler. prepare must run first: it recreates the
 * output file, opens the muxer and marks absent tracks as already ready and stopped. Each add
 * track call registers at most one track, startIfReady starts the muxer once both sides are ready
 * and wakes callers blocked in waitStarted, and writes before that are dropped. stopVideoTrack
 * shuts down at once and posts success unless it failed; stopAudioTrack finishes the file only
 * when video was absent, since only prepare sets videoStopped.
 */
package com.bytedance.game.geditor.muxer

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer

import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.EditorEngine.EditorHandler
import com.bytedance.game.geditor.util.EditorUtil

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("NewApi")
internal class MediaMuxerImpl(
    private val eventHandler: EditorHandler,
    private val durationUs: Long
) : Muxer {

    private lateinit var mMuxer: MediaMuxer
    @Volatile
    private var videoReady = false
    @Volatile
    private var audioReady = false
    @Volatile
    private var videoStopped = false
    @Volatile
    private var audioStopped = false
    @Volatile
    private var released = false
    private var lastReportedUs = 0L
    /**
     * Spaces progress reports about a twentieth of the run apart, for example 10,000,000 us gives
     * 500,000 us.
     */
    private val reportIntervalUs = durationUs / 20

    private var outputPath = ""
    private var videoTrackIndex = -1
    private var audioTrackIndex = -1
    private val started = AtomicBoolean(false)
    /**
     * Fair semaphore with no permits, so waitStarted blocks until startIfReady releases two.
     */
    private val startSignal = Semaphore(0, true)
    private val lock = Any()

    @Throws(IOException::class)
    override fun prepare(outputPath: String, hasAudio: Boolean, hasVideo: Boolean) {
        // A missing track counts as ready so startIfReady does not wait for it, and as stopped so
        // releaseIfDone does not either.
        if (!hasAudio) {
            audioReady = true
            audioStopped = true
        }
        if (!hasVideo) {
            videoReady = true
            videoStopped = true
        }
        this.outputPath = outputPath
        val outFile = File(this.outputPath)
        // An old file is removed first so createNewFile can succeed; a false result ends prepare
        // with an exception before the muxer is built.
        if (outFile.exists()) {
            outFile.delete()
        }

        if (!outFile.createNewFile()) {
            throw RuntimeException("The output file can not be create!")
        }

        mMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }

    override fun getOutputPath(): String {
        return outputPath
    }

    override fun addVideoTrack(format: MediaFormat): Int {
        EditorUtil.logDebug("GMediaMuxer addVideoTrack() called with: format = $format")
        // Only the first format is added; later calls return -1 and leave the muxer untouched.
        if (!videoReady) {
            videoReady = true
            videoTrackIndex = mMuxer.addTrack(format)

            return videoTrackIndex
        }
        return -1
    }

    override fun addAudioTrack(format: MediaFormat): Int {
        EditorUtil.logDebug("GMediaMuxer addAudioTrack() called with: format = $format")
        if (!audioReady) {
            audioReady = true
            audioTrackIndex = mMuxer.addTrack(format)
            return audioTrackIndex
        }
        return -1
    }

    @Synchronized
    override fun startIfReady(): Boolean {
        EditorUtil.logDebug("GMediaMuxer startIfReady() called with: mAudioIsReady: $audioReady, mVideoIsReady: $videoReady")
        if (audioReady && videoReady) {
            // Repeat calls after the start return true without starting the muxer a second time.
            if (started.get()) {
                return true
            }
            mMuxer.start()
            started.set(true)
            // Two permits match the acquire(2) in waitStarted.
            startSignal.release(2)
            return true
        }
        return false
    }

    override fun waitStarted() {
        EditorUtil.logDebug("GMediaMuxer waitStarted() called with: isStarted: ${started.get()}")
        // The lock lets one waiter at a time take both permits; a waiter that finds the muxer
        // started returns without blocking.
        synchronized(lock) {
            if (!started.get()) {
                startSignal.acquire(2)
            }
        }
    }

    @Synchronized
    override fun writeVideoData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // Samples arriving before the start or after shutdown are dropped without error.
        if (started.get()) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorUtil.logDebug("GMediaMuxer writeVideoData() called with: BufferInfo(pts = ${bufferInfo.presentationTimeUs}, size = ${bufferInfo.size}, offset = ${bufferInfo.offset}, flag = ${bufferInfo.flags})")
            }
            mMuxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo)
            // Progress follows the video timestamps only; audio writes never report it.
            reportProgress(bufferInfo.presentationTimeUs)
        }
    }

    @Synchronized
    override fun writeAudioData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        if (started.get()) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorUtil.logDebug("GMediaMuxer writeAudioData() called with: BufferInfo(pts = ${bufferInfo.presentationTimeUs}, size = ${bufferInfo.size}, offset = ${bufferInfo.offset}, flag = ${bufferInfo.flags})")
            }
            mMuxer.writeSampleData(audioTrackIndex, encodedData, bufferInfo)
        }
    }

    @Synchronized
    override fun stopVideoTrack(failed: Boolean) {
        EditorUtil.logDebug("GMediaMuxer stopVideoTrack() called with: mVideoIsStop = $videoStopped")
        // Shuts down whatever the audio state is, so audio written after this call is dropped.
        shutdown()
        if (!failed) {
            eventHandler.postMessage(EditorEngine.MSG_SUCCESS)
        }
    }

    @Synchronized
    override fun stopAudioTrack() {
        EditorUtil.logDebug("GMediaMuxer stopAudioTrack() called with: mAudioIsStop = $audioStopped")
        if (!audioStopped) {
            audioStopped = true
            releaseIfDone()
        }
    }

    override fun isStarted(): Boolean {
        return started.get()
    }

    @Synchronized
    override fun shutdown() {
        EditorUtil.logError("GMediaMuxer shutdown() called")
        // The released flag makes repeat calls do nothing; stop and release are caught apart so a
        // failing stop still lets release run.
        if (!released) {
            released = true
            started.set(false)
            try {
                mMuxer.stop()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            try {
                mMuxer.release()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    @Synchronized
    private fun releaseIfDone() {
        if (videoStopped && audioStopped) {
            // A muxer that never started is not stopped or released here.
            if (!released && started.get()) {
                released = true
                started.set(false)
                try {
                    mMuxer.stop()
                    mMuxer.release()
                    EditorUtil.logDebug("GMediaMuxer release() end")
                    eventHandler.postMessage(EditorEngine.MSG_SUCCESS)
                } catch (t: Throwable) {
                    // On failure release is tried again and no success message is posted.
                    t.printStackTrace()
                    mMuxer.release()
                }
            }
        }
    }

    private fun reportProgress(us: Long) {
        // With a 500,000 us interval, a timestamp of 600,000 posts 0.06 and moves the mark, so the
        // next post needs a timestamp above 1,100,000.
        if (us - lastReportedUs > reportIntervalUs) {
            var progress = us * 1.0f / durationUs
            // Timestamps at or past the full duration report 0.99, so this path never posts 1.0.
            if (progress >= 1.0f) {
                progress = 0.99f
            }
            eventHandler.postMessage(EditorEngine.MSG_PROGRESS, progress)
            lastReportedUs = us
        }
    }

    companion object {
        private const val TAG = "GMediaMuxer"
    }
}
