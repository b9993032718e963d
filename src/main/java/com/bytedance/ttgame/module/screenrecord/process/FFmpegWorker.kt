/*
 * Builds FFmpeg argument lists and runs them through FFmpegCmd, turning each run's callbacks into
 * one (code, log) pair via Outcome. mux and concat run one command and report straight to the
 * listener. muxList and crop build one command per output and hand them to runAll, which runs them
 * one after another and stops at the first failure. Every public entry point ends with exactly one
 * onCompileFinished call.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.Context

import com.bytedance.game.gffmpeg.CmdList
import com.bytedance.game.gffmpeg.FFmpegCmd
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.Util

import java.util.Locale

/**
 * The FFmpeg commands of the worker process: mux a video with an audio file, cut clips, concatenate
 * clips. Each runs synchronously on the worker's thread and ends with one onCompileFinished (0 on
 * success, FFmpeg's return code otherwise).
 */
internal object FFmpegWorker {

    private const val THREAD_COUNT = 2

    private fun logLevel() = if (Worker.debug) FFmpegCmd.FFmpegLogLevel.INFO else FFmpegCmd.FFmpegLogLevel.ERROR

    /** What one command ended with: code 0 on success, else FFmpeg's code and error log. */
    private class Outcome(private val progress: IVECompileListener?) : FFmpegCmd.OnCmdExecListener {
        /**
         * Stays -1 with "no result" when FFmpeg calls neither onSuccess nor onFailure. Callers
         * then see a non-zero code rather than a false success.
         */
        var code = -1
        var msg: String? = "no result"

        override fun onSuccess() {
            code = 0
            msg = null
        }

        override fun onFailure(returnCode: Int, errMsg: String?) {
            code = returnCode
            msg = errMsg
        }

        /**
         * Only single-command runs forward progress here. runAll passes null and reports
         * per-command progress itself.
         */
        override fun onProgress(progress: Float) {
            this.progress?.onProgress(progress)
        }
    }

    /** Runs one command; the result is (return code, error log), code 0 on success. */
    private fun exec(inputPath: String?, cmd: CmdList, listener: IVECompileListener?): Pair<Int, String?> {
        Util.debugLog("ffmpeg: ${cmd.joinToString(" ")}")
        val outcome = Outcome(listener)
        // The outcome is read right after this call, which relies on execCmd having called the
        // listener before it returns.
        FFmpegCmd.execCmd(inputPath, cmd, outcome, THREAD_COUNT, logLevel())
        return Pair(outcome.code, outcome.msg)
    }

    /** Seconds as FFmpeg reads them, e.g. 1.5 -> "1.500". */
    private fun seconds(value: Float) = String.format(Locale.US, "%.3f", value)

    /**
     * Joins the video of inMp4 (from videoSs) with the sound of inAudio (from audioSs) into outMp4;
     * the video is copied, the sound encoded with audioEncoder ("copy" keeps it as it is).
     */
    fun mux(
        audioSs: String?, videoSs: String?, inMp4: String?, inAudio: String?, outMp4: String?,
        audioEncoder: String?, listener: IVECompileListener
    ) {
        // Each input has its own -ss before its -i, so video and audio can start at different
        // offsets; a null offset means the start. -shortest ends at the shorter stream.
        val cmd = CmdList().append("ffmpeg")
            .append("-ss").append(videoSs ?: "0").append("-i").append(inMp4)
            .append("-ss").append(audioSs ?: "0").append("-i").append(inAudio)
            .append("-map").append("0:v:0").append("-map").append("1:a:0")
            .append("-c:v").append("copy").append("-c:a").append(audioEncoder ?: "copy")
            .append("-shortest").append("-y").append(outMp4)
        val (code, msg) = exec(inMp4, cmd, listener)
        listener.onCompileFinished(code, msg)
    }

    /** Muxes each video with the audio at the same index into the output at that index. */
    fun muxList(
        videoPathList: List<String>, audioPathList: List<String>, outPathList: List<String>,
        audioEncoder: String?, listener: IVECompileListener
    ) {
        // The list is built before any command runs. If the video or audio list is shorter than
        // outPathList, an IndexOutOfBoundsException is thrown and nothing runs.
        runAll(outPathList.indices.map { i ->
            CmdList().append("ffmpeg")
                .append("-i").append(videoPathList[i]).append("-i").append(audioPathList[i])
                .append("-map").append("0:v:0").append("-map").append("1:a:0")
                .append("-c:v").append("copy").append("-c:a").append(audioEncoder ?: "copy")
                .append("-shortest").append("-y").append(outPathList[i])
        }, listener)
    }

    /**
     * Cuts each clip [st, ed) (seconds) of inMp4 into its outPath, and each clip of audioCropInfo
     * out of inAudio when there is one.
     */
    fun crop(
        inMp4: String?, cropInfo: List<CutInfo>, inAudio: String?, audioCropInfo: List<CutInfo>,
        audioEncoder: String?, audioListEncoder: String?, listener: IVECompileListener
    ) {
        val videoCuts = cropInfo.map { cut ->
            cutCmd(inMp4, cut).append("-c:v").append("copy").append("-c:a").append(audioEncoder ?: "copy")
                .append("-y").append(cut.outPath)
        }
        // Without inAudio, no audio clip is cut, even when audioCropInfo is not empty.
        val audioCuts = if (inAudio == null) emptyList() else audioCropInfo.map { cut ->
            cutCmd(inAudio, cut).append("-c:a").append(audioListEncoder ?: "copy").append("-y").append(cut.outPath)
        }
        // Video cuts run before audio cuts, and progress counts both. With 3 video and 2 audio
        // cuts, each finished command adds 0.2.
        runAll(videoCuts + audioCuts, listener)
    }

    /**
     * Seeks before the input and sets the clip's length. For example, st 2.0 and ed 5.5 give "-ss
     * 2.000 -t 3.500".
     */
    private fun cutCmd(input: String?, cut: CutInfo): CmdList = CmdList().append("ffmpeg")
        .append("-ss").append(seconds(cut.st)).append("-i").append(input)
        .append("-t").append(seconds(cut.ed - cut.st))

    /** Runs the commands in order, stopping at the first that fails; progress counts commands. */
    private fun runAll(cmds: List<CmdList>, listener: IVECompileListener) {
        cmds.forEachIndexed { i, cmd ->
            val (code, msg) = exec(null, cmd, null)
            if (code != 0) {
                // The last argument of every command built here is its output path, so the message
                // names the clip that failed.
                listener.onCompileFinished(code, "${cmd.last()}: $msg")
                return
            }
            listener.onProgress((i + 1f) / cmds.size)
        }
        // Also reached with an empty list, which reports success without running FFmpeg or
        // reporting progress.
        listener.onCompileFinished(0, null)
    }

    /** Concatenates the clips' outputs, in order, into concatPath without re-encoding. */
    fun concat(context: Context, cutInfos: List<CutInfo>, concatPath: String, listener: IVECompileListener) {
        val outcome = Outcome(listener)
        FFmpegCmd.concat(context, cutInfos.map { it.outPath }, concatPath, outcome, THREAD_COUNT, logLevel())
        listener.onCompileFinished(outcome.code, outcome.msg)
    }
}
