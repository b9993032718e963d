/*
 * Captures audio from AudioHook's data callback and writes it to outAudioPath through a
 * WaveAudioWriter on a dedicated HandlerThread. start() opens the writer, starts the thread and
 * registers the callback. Each accepted buffer is copied into a pooled array and posted to
 * EncoderHandler, which writes it on the encoder thread. stop() detaches the hook and queues a
 * STOPPED message, and finishAll then completes or discards the file. mState is read and written
 * by the caller, the callback and the encoder thread, and it decides which calls have any effect.
 */
package com.bytedance.ttgame.module.screenrecord.recoder.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.bytedance.ttgame.audio.AudioCallback
import com.bytedance.ttgame.audio.AudioHook
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.recoder.State
import com.bytedance.ttgame.module.screenrecord.recoder.audio.WaveAudioWriter.PCMAudioFormat

@SuppressLint("NewApi")
class AudioRecorder(private val outAudioPath: String, private val mAudioCallback: AudioRecordCallback) {

    private lateinit var mEncoderThread: HandlerThread
    private lateinit var mEncoderHandler: Handler
    private lateinit var mAudioFileWriter: WaveAudioWriter
    /**
     * Zero means no track has been chosen yet. The first non-mono track seen while recording is
     * kept, and its format configures the writer.
     */
    private var mTrackId: Long = 0
    private var mState: State = State.UNSTARTED
    /**
     * Created from the first accepted buffer's format. EncoderHandler passes it to every write.
     */
    internal lateinit var byteArrayPool: ByteArrayPool

    companion object {
        private const val TAG = "AudioRecorder"
        private const val THREAD_ENCODER_NAME = "audio-encoder"
    }

    /**
     * Only copies and posts buffers, so file writing never runs on the thread AudioHook delivers
     * from.
     */
    private val mAudioDataCallback = object : AudioCallback {
        override fun onHandleData(
                trackId: Long,
                userId: Long,
                sampleRate: Int,
                channel: Int,
                bitWidth: Int,
                sampleCounts: Int,
                audioFormat: Int,
                buffer: ByteArray
        ) {
            // 忽略单声道数据
            if (channel == 1) {
                return
            }

            // Buffers that arrive after stop() or after a failure are dropped.
            if (mState != State.RECORDING) {
                return
            }

            if (mTrackId == 0L) {
                mTrackId = trackId
                mAudioFileWriter.setSampleRate(sampleRate)
                mAudioFileWriter.setChannels(channel)
                // bitWidth arrives in bytes per sample, while the writer takes bits; for example,
                // 2 bytes becomes 16.
                mAudioFileWriter.setBitWidth(bitWidth * 8)
                mAudioFileWriter.setPCMAudioFormat(if (audioFormat == AudioFormat.ENCODING_PCM_FLOAT) {
                    PCMAudioFormat.FLOAT
                } else {
                    PCMAudioFormat.INT
                })
                // Sized at twenty buffers' worth of bytes; for example, 480 samples × 2 channels ×
                // 2 bytes × 20 = 38400.
                byteArrayPool = ByteArrayPool(sampleCounts * channel * bitWidth * 20)
                Util.debugLog(
                        "onHandleData() called with: trackId = $trackId, userId = $userId, sampleRate = $sampleRate, channel = $channel, bitWidth = $bitWidth, sampleCounts = $sampleCounts, audioFormat = $audioFormat, buffer = ${buffer}"
                )
            } else if (mTrackId != trackId) {
                // 仅记录第一个进来的用户数据
                return
            }

            buffer.apply {
                // 拷贝一份buffer，防止被复用
                val bufferSize = sampleCounts * channel * bitWidth
                val newBuffer = byteArrayPool.getBuf(bufferSize)
                System.arraycopy(this, 0, newBuffer, 0, bufferSize)
                // what = RECORDING.ordinal routes the message to a write. arg1 carries the number
                // of valid bytes to write from the pooled array.
                mEncoderHandler.obtainMessage(
                        State.RECORDING.ordinal, bufferSize, bufferSize, newBuffer
                ).sendToTarget()
            }
        }
    }

    fun start() {
        // Single-use: a recorder that has started, stopped or failed ignores any later start.
        if (mState != State.UNSTARTED) {
            return
        }
        mAudioCallback.onEvent(EVENT.START)
        // 初始化录音文件写入
        try {
            // The writer is opened before the thread exists, so a failure here leaves nothing to
            // tear down.
            mAudioFileWriter = WaveAudioWriter(outAudioPath)
        } catch (e: Exception) {
            e.printStackTrace()
            mState = State.FAILED
            mAudioCallback.onEvent(
                    EVENT.START_ERROR,
                    AudioErrorCode.ERROR_WAVE_AUDIO_WRITER_INIT,
                    e.localizedMessage
            )
            return
        }
        val encoderThread = HandlerThread(THREAD_ENCODER_NAME)
        // An exception escaping any queued message ends up here. The hook is detached and the
        // partial file is released rather than finished.
        encoderThread.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                mState = State.FAILED
                Util.debugLog("Thread ${t.name} exception is: ", e)
                mAudioCallback.onEvent(
                        EVENT.RECORDING_ERROR,
                        AudioErrorCode.ERROR_ENCODER_THREAD_EXCEPTION,
                        e.localizedMessage
                )
                AudioHook.stopRecord(mAudioDataCallback)
                finishAll(false)
            }
        }
        encoderThread.start()
        mEncoderHandler = EncoderHandler(encoderThread.looper, this)
        // Queued before any buffer can be posted, so the writer starts before the first RECORDING
        // message is handled.
        mEncoderHandler.post(object : Runnable {
            override fun run() {
                mAudioFileWriter.start()
            }
        })
        mEncoderThread = encoderThread
        // Set before the callback is registered, so the first delivered buffer passes the state
        // check.
        mState = State.RECORDING

        // Installs the native capture hook once per process; a later call returns its status.
        AudioHook.init()
        AudioHook.startRecord(mAudioDataCallback)
    }

    /**
     * Only a recording recorder stops; one whose start failed has no encoder thread to stop, and
     * one whose thread failed has already let go of the hook and the file.
     */
    fun stop() {
        if (mState == State.RECORDING) {
            mState = State.STOPPED
            // The hook is detached before STOPPED is queued, so buffers already posted are written
            // before finishAll runs.
            AudioHook.stopRecord(mAudioDataCallback)

            mEncoderHandler.obtainMessage(
                    State.STOPPED.ordinal
            ).sendToTarget()
        }
    }

    /**
     * Runs on the encoder thread, either for STOPPED or from the uncaught-exception handler.
     * quitSafely does not interrupt the rest of this method.
     */
    private fun finishAll(success: Boolean) {
        mEncoderThread.quitSafely()
        if (success) {
            val success = mAudioFileWriter.finish()
            val recordFileSize = mAudioFileWriter.recordFileSize
            if (!success) {
                mAudioCallback.onEvent(
                        EVENT.STOPPED_ERROR,
                        AudioErrorCode.ERROR_WAVE_AUDIO_WRITER_FINISH,
                        ""
                )
            } else if (recordFileSize <= 44) {
                mAudioFileWriter.deleteRecordFile()
                mAudioCallback.onEvent(
                        EVENT.STOPPED_ERROR,
                        AudioErrorCode.ERROR_AUDIO_FILE_LENGTH_44,
                        "mAudioFileWriter.recordFileSize = $recordFileSize"
                )
            } else {
                mAudioCallback.onFinished(outAudioPath)
            }
        } else {
            mAudioFileWriter.release()
        }
    }

    /**
     * Dispatches on msg.what using State ordinals: STOPPED finishes the file, RECORDING writes the
     * first arg1 bytes of msg.obj, and any other value is ignored.
     */
    class EncoderHandler(looper: Looper, private val audioRecorder: AudioRecorder) : Handler(looper) {

        override fun handleMessage(msg: Message) {

            if (msg.what == State.STOPPED.ordinal) {
                audioRecorder.finishAll(true)
                return
            }

            if (msg.what == State.RECORDING.ordinal) {
                with(audioRecorder.mAudioFileWriter) {
                    writeBytes(msg.obj as ByteArray, msg.arg1, audioRecorder.byteArrayPool)
                }
            }
        }
    }

    /**
     * Event names sent through AudioRecordCallback.onEvent; the error events also carry an
     * AudioErrorCode and a message.
     */
    object EVENT {
        const val START = "start"
        const val START_ERROR = "start_error"
        const val RECORDING_ERROR = "recording_error"
        const val STOPPED_ERROR = "stop_error"
    }
}
