/*
 * Contract for a sink that combines one encoded video track and one audio track into an output
 * file: prepare it, add the tracks, start it through startIfReady or waitStarted before writing
 * samples, then stop tracks or shut down.
 */
package com.bytedance.game.geditor.muxer

import android.media.MediaCodec
import android.media.MediaFormat

import java.io.IOException
import java.nio.ByteBuffer

interface Muxer {

    @Throws(IOException::class)
    fun prepare(outputPath: String, hasAudio: Boolean, hasVideo: Boolean)

    fun getOutputPath(): String

    fun addVideoTrack(format: MediaFormat): Int

    fun writeVideoData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    fun stopVideoTrack(failed: Boolean)

    fun addAudioTrack(format: MediaFormat): Int

    fun writeAudioData(encodedData: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)

    fun startIfReady(): Boolean

    fun waitStarted()

    fun stopAudioTrack()

    fun isStarted(): Boolean

    fun shutdown()

}
