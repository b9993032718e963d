/*
 * Runs the audio half of an export in two steps. mixAudio builds one ffmpeg command that trims,
 * scales, delays and mixes all clips, and remembers its output path. muxAudioVideo then reads that
 * path and copies the video stream and the mixed audio into the final file. Each step runs on a
 * new thread and reports through the editor handler, so muxAudioVideo should start only after
 * MSG_AUDIO_MIX_DONE. With no clips, neither step runs ffmpeg: the mix only posts its message, and
 * the mux copies the video file.
 */
package com.bytedance.game.geditor.ffmpeg

import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.model.ProcessorSubError
import com.bytedance.game.geditor.model.inner.AudioClipCopy
import com.bytedance.game.geditor.util.EditorUtil
import com.bytedance.game.gffmpeg.CmdList
import com.bytedance.game.gffmpeg.FFmpegCmd
import java.io.File
import java.util.Locale

/**
 * Mixes the audio clips into one AAC file and muxes it with the rendered video, both with ffmpeg
 * commands on a thread of their own. A clip is read from `speed` seconds into its file (the source
 * offset of a piece cut around pauses) for `duration` seconds, placed at `playTime` seconds on the
 * output, at its `volume`, looped when `isLoop`. The mix is cut to `durationMs`.
 */
class AudioEditorEngine(
    private val audioClips: List<AudioClipCopy>,
    private val durationMs: Long,
    private val eventHandler: EditorEngine.EditorHandler
) {
    /**
     * Set by mixAudio and read by muxAudioVideo; it stays "" until mixAudio has run.
     */
    private var audioPath = ""

    /**
     * Posts MSG_AUDIO_MIX_DONE when the mix is written, at once when there is no audio.
     */
    fun mixAudio(outputPath: String) {
        audioPath = outputPath
        if (audioClips.isEmpty()) {
            eventHandler.postMessage(EditorEngine.MSG_AUDIO_MIX_DONE, outputPath)
            return
        }
        val cmd = CmdList().append("ffmpeg")
        for (clip in audioClips) {
            // -stream_loop -1 repeats an input without end, and it must come before the -i it
            // applies to.
            if (clip.isLoop) cmd.append("-stream_loop").append("-1")
            cmd.append("-i").append(clip.filePath)
        }
        val filter = StringBuilder()
        // Inputs are numbered in the order of their -i options, so clip i reads from [i:a] and
        // writes to [ai].
        audioClips.forEachIndexed { i, clip ->
            val delayMs = Math.round(clip.playTime * 1000)
            // asetpts restarts timestamps at 0 after the trim, so adelay counts from the start of
            // the output; e.g. playTime 2.5 and volume 0.8 give volume=0.800,adelay=2500|2500.
            filter.append("[$i:a]atrim=start=${sec(clip.speed)}:duration=${sec(clip.duration)},asetpts=PTS-STARTPTS,")
                .append("volume=${sec(clip.volume.toDouble())},adelay=$delayMs|$delayMs[a$i];")
        }
        audioClips.indices.forEach { filter.append("[a$it]") }
        // duration=longest keeps the mix as long as its longest input, and dropout_transition=0
        // rescales the remaining inputs at once when one input ends.
        filter.append("amix=inputs=${audioClips.size}:duration=longest:dropout_transition=0")
        // -t cuts the mix to durationMs, e.g. 12345 ms gives 12.345; -y overwrites an existing
        // output file.
        cmd.append("-filter_complex").append(filter.toString())
            .append("-t").append(sec(durationMs / 1000.0))
            .append("-c:a").append("aac").append("-y").append(outputPath)
        run(cmd, EditorEngine.MSG_AUDIO_MIX_DONE, outputPath, ProcessorSubError.MIX_FAILED)
    }

    /**
     * Posts MSG_FINISH when `outputPath` holds the video with the mixed audio, or the video alone
     * when there was no audio to mix.
     */
    fun muxAudioVideo(videoPath: String, outputPath: String) {
        if (audioClips.isEmpty()) {
            // No ffmpeg run is needed, so only the copy goes to its own thread, and the caller
            // doesn't block on file I/O.
            Thread({
                try {
                    File(videoPath).copyTo(File(outputPath), true)
                    eventHandler.postMessage(EditorEngine.MSG_FINISH, outputPath)
                } catch (e: Exception) {
                    eventHandler.postError(ProcessorErrorCode.ERROR_FFMPEG, ProcessorSubError.MERGE_FAILED,
                        EditorUtil.getStackTraceText(e))
                }
            }, "audio-editor").start()
            return
        }
        // Maps the first video stream of the first input and the first audio stream of the second,
        // copies both without re-encoding, and ends at the shorter of the two because of
        // -shortest.
        val cmd = CmdList().append("ffmpeg")
            .append("-i").append(videoPath)
            .append("-i").append(audioPath)
            .append("-map").append("0:v:0").append("-map").append("1:a:0")
            .append("-c:v").append("copy").append("-c:a").append("copy")
            .append("-shortest").append("-y").append(outputPath)
        run(cmd, EditorEngine.MSG_FINISH, outputPath, ProcessorSubError.MERGE_FAILED)
    }

    /**
     * Runs the command on a new thread named audio-editor; success posts doneMessage with the
     * output path, and failure posts ERROR_FFMPEG with the given sub-error, ffmpeg's return code
     * and its message.
     */
    private fun run(cmd: CmdList, doneMessage: Int, outputPath: String, failure: Int) {
        EditorUtil.logDebug("AudioEditorEngine exec: $cmd")
        Thread({
            FFmpegCmd.execCmd(null, cmd, object : FFmpegCmd.OnCmdExecListener {
                override fun onSuccess() {
                    eventHandler.postMessage(doneMessage, outputPath)
                }

                override fun onFailure(returnCode: Int, errMsg: String?) {
                    eventHandler.postError(ProcessorErrorCode.ERROR_FFMPEG, failure, "ffmpeg returned $returnCode: $errMsg")
                }

                override fun onProgress(progress: Float) {}
            }, 2, FFmpegCmd.FFmpegLogLevel.ERROR)
        }, "audio-editor").start()
    }

    /**
     * Locale.US keeps a dot as the decimal separator, as ffmpeg expects; three decimals give
     * millisecond precision, e.g. 1.5 becomes 1.500.
     */
    private fun sec(value: Double) = String.format(Locale.US, "%.3f", value)
}
