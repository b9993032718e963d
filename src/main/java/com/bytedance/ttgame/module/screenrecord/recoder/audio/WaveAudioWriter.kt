/*
 * Streams raw PCM into a file behind a 44-byte WAV header. start writes the header with zero
 * sizes, and writeBytes appends samples and counts them. finish seeks back to rewrite the header
 * with the final sizes and format, then closes the file. The setters only change fields that
 * header reads, so they take effect if called before finish.
 */
package com.bytedance.ttgame.module.screenrecord.recoder.audio

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes PCM to a WAV file: a 44-byte header, then the samples as they come. The header's sizes
 * and the format (rate, channels, bit width, integer or float samples) are written into it by
 * finish, so the format may be set until then.
 */
class WaveAudioWriter(private val path: String) {

    enum class PCMAudioFormat(val waveFormatTag: Int) {
        INT(1),
        FLOAT(3)
    }

    private val file = File(path)
    private val output: RandomAccessFile
    private var sampleRate = 44100
    private var channels = 2
    private var bitWidth = 16
    private var pcmAudioFormat = PCMAudioFormat.INT
    private var dataSize = 0L

    /** Bytes written so far, header included. */
    val recordFileSize: Long
        get() = file.length()

    /**
     * Missing directories are created and any earlier file at path is emptied, so each writer
     * starts from a blank file.
     */
    init {
        file.parentFile?.mkdirs()
        output = RandomAccessFile(file, "rw")
        output.setLength(0)
    }

    fun setSampleRate(sampleRate: Int) {
        this.sampleRate = sampleRate
    }

    fun setChannels(channels: Int) {
        this.channels = channels
    }

    fun setBitWidth(bitWidth: Int) {
        this.bitWidth = bitWidth
    }

    fun setPCMAudioFormat(format: PCMAudioFormat) {
        pcmAudioFormat = format
    }

    /** Writes a header with empty sizes; the samples follow it. */
    fun start() {
        output.seek(0)
        output.write(header())
    }

    /** Appends count bytes of buf and gives buf back to the pool. */
    fun writeBytes(buf: ByteArray, count: Int, pool: ByteArrayPool?) {
        output.write(buf, 0, count)
        // Only payload bytes are counted, so the header's data size never includes the header
        // itself.
        dataSize += count
        // After this call buf belongs to the pool and may be handed out again, so the caller must
        // not touch it.
        pool?.returnBuf(buf)
    }

    /** Rewrites the header with the final sizes and closes the file; false when that failed. */
    fun finish(): Boolean {
        return try {
            output.seek(0)
            output.write(header())
            output.close()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            // On a failed rewrite the file is still closed before false is returned.
            release()
            false
        }
    }

    fun release() {
        try {
            output.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun deleteRecordFile() {
        release()
        file.delete()
    }

    private fun header(): ByteArray {
        // Bytes per sample frame: 2 channels of 16 bits give 4, so the byte rate at 44100 Hz is
        // 176,400.
        val blockAlign = channels * bitWidth / 8
        // The RIFF size is 36 plus the data size: the 44 header bytes minus the 8 taken by the
        // RIFF tag and its own size field.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt((36 + dataSize).toInt())
            .put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16)
            .putShort(pcmAudioFormat.waveFormatTag.toShort()).putShort(channels.toShort())
            .putInt(sampleRate).putInt(sampleRate * blockAlign)
            .putShort(blockAlign.toShort()).putShort(bitWidth.toShort())
            .put("data".toByteArray()).putInt(dataSize.toInt())
            .array()
    }
}
