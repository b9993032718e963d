/*
 * Runs FFmpeg command lines through native exec, reads basic media info, and joins files through a
 * generated concat list. execCmd installs one static inner listener that buffers error log text
 * and scales progress. The static onExecuted, onErrorLog and onProgress forward to whichever
 * listener was installed last, so a later execCmd replaces an earlier job's callbacks. concat
 * writes the list file, then runs a stream-copy command through execCmd. The static block loads
 * the native libraries before any native method runs.
 */
package com.bytedance.game.gffmpeg;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.json.JSONObject;

public class FFmpegCmd {

    public static final String TAG = "FFmpegCmd";

    public class FFmpegLogLevel {
        public static final int DEBUG = 1;
        public static final int INFO = 2;
        public static final int WARN = 3;
        public static final int ERROR = 4;
        public static final int QUIET = 5;
    }

    /**
     * Assigned only in execCmd and never cleared, so callbacks keep reaching the last job's
     * listener until the next execCmd.
     */
    private static InnerCmdExecListener sOnCmdExecListener;

    /**
     * 底层回调
     */
    private interface InnerCmdExecListener {
        void onSuccess();

        void appendLog(String log);

        /**
         * 通过错误码判断
         */
        void onFailure(int returnCode);

        void onProgress(float progress);
    }

    /**
     * 外部开发者回调
     */
    public interface OnCmdExecListener {
        /**
         * Failure codes this class produces: -999 when the native call throws, -998 when concat
         * cannot write its list file, and any other nonzero value passed to onExecuted.
         */
        void onSuccess();

        /**
         * 出错信息
         *
         * @param errMsg 最长2k
         */
        void onFailure(int returnCode, String errMsg);

        /**
         * 进度回调   0 - 1
         */
        void onProgress(float progress);
    }

    static {
        // A failed load is only logged here, not reported; the first native call then throws, and
        // execCmd turns that into -999.
        GameFFmpegManager.loadLibrary();
    }

    /**
     * 获取 视频/音频 信息
     *
     * @param path 本地路径
     * @param type 0:audio 其他:video
     */
    @Nullable
    public static GVideoInfo parseMediaInfo(@NonNull String path, int type) {
        // Audio mode takes the first track whose MIME starts with "audio" and fills only
        // durationUs. Video mode parses the native JSON with missing keys defaulting to 0, e.g.
        // {"width":1280,"height":720} gives durationUs 0 and rotate 0. Null means no audio track,
        // empty native output, or any thrown error such as a track without a duration.
        GVideoInfo videoInfo = new GVideoInfo();
        if (type == 0) {
            //音频
            try {
                MediaExtractor mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(path);
                int count = mediaExtractor.getTrackCount();
                for (int trackIndex = 0; trackIndex < count; trackIndex++) {
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(trackIndex);
                    if (mediaFormat.containsKey(MediaFormat.KEY_MIME) && mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                        videoInfo.durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                        return videoInfo;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        } else {
            //视频
            try {
                String info = parseVideoInfo(path);
                if (TextUtils.isEmpty(info)) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(info);

                videoInfo.width = jsonObject.optInt("width", 0);
                videoInfo.height = jsonObject.optInt("height", 0);
                videoInfo.durationUs = jsonObject.optLong("durationUs", 0);
                videoInfo.rotate = jsonObject.optInt("rotate", 0);
                return videoInfo;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }

    private native static int exec(int argc, String[] argv, int threadCount, int logLevel);

    /**
     * Returns JSON with width, height, durationUs and rotate keys; empty output is treated as
     * failure.
     */
    private native static String parseVideoInfo(@NonNull String path);

    public static void execCmd(@Nullable String filePath, CmdList list, @NonNull OnCmdExecListener listener, int threadCount, int logLevel) {
        // Counts below 2 become 2, e.g. 1 becomes 2 while 4 stays 4.
        threadCount = threadCount < 2 ? 2 : threadCount;//至少使用两个线程
        // Duration in seconds, or 0 for a null or unreadable path, which turns off progress
        // reporting below.
        final float duration = getVideoDuration(filePath);
        final String[] commands = list.toArray(new String[list.size()]);
        sOnCmdExecListener = new InnerCmdExecListener() {
            // Collects onErrorLog text until the first success or failure, then becomes null, so
            // later logs are dropped and a repeated failure reports an empty message.
            private StringBuilder logSb = new StringBuilder();

            @Override
            public void onSuccess() {
                listener.onSuccess();
                logSb = null;
            }

            @Override
            public void appendLog(String log) {
                if (logSb != null) {
                    logSb.append(log);
                }
            }

            @Override
            public void onFailure(int returnCode) {
                String report = "";
                if (logSb != null) {
                    // Caps the report at 2048 characters: a 3000-character log yields its first
                    // 2048.
                    report = logSb.length() > 2048 ? logSb.substring(0, 2048) : logSb.toString();
                    logSb = null;
                }
                listener.onFailure(returnCode, report);
            }

            @Override
            public void onProgress(float progress) {
                if (duration == 0) {
                    return;
                }
                // Raw progress is taken in the same seconds unit as duration: 5 of 10 gives 0.5,
                // and 12 of 10 is clamped to 1.
                float rate = progress / duration;
                rate = rate > 1 ? 1 : rate;
                listener.onProgress(rate);
            }
        };
        try {
            // The return value is ignored. Success and failure reach the listener only through
            // onExecuted, except for an exception or a missing native library here, which is
            // reported as -999.
            exec(commands.length, commands, threadCount, logLevel);
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Goes through the inner listener, so the caller still gets the log collected so far.
            sOnCmdExecListener.onFailure(-999);
        }
    }

    private static final String TEMP_CONCAT_TXT_FILE = "tempConcatText.txt";

    /**
     * Runs "ffmpeg -f concat -safe 0 -i <list> -c copy -y <outputPath>". The concat demuxer reads
     * the list, -safe 0 lets it accept any path, -c copy joins without re-encoding, and -y
     * overwrites the output. No file path is given to execCmd, so there are no progress callbacks.
     */
    public static void concat(Context context, List<String> filePaths, String outputPath, OnCmdExecListener listener, int threadCount, int logLevel) {
        threadCount = threadCount < 2 ? 2 : threadCount;//至少使用两个线程

        String concatFilePath = createTempConcatTxtFile(context, filePaths);

        // The -998 code covers both a missing external directory and any write error.
        if (concatFilePath == null) {
            if (listener != null) {
                listener.onFailure(-998, "tempConcatFile is null!");
            }
            return;
        }
        CmdList cmdList = new CmdList();
        cmdList.append("ffmpeg");
        cmdList.append("-f");
        cmdList.append("concat");
        cmdList.append("-safe");
        cmdList.append("0");
        cmdList.append("-i");
        cmdList.append(concatFilePath);
        cmdList.append("-c");
        cmdList.append("copy");
        cmdList.append("-y");
        cmdList.append(outputPath);
        execCmd(null, cmdList, listener, threadCount, logLevel);
    }


    /**
     * 根据视频列表创建临时拼接文件文件
     *
     * @param context 用于获取临时文件存放目录
     * @param uris    输入视频列表
     * @return 拼接文件的绝对路径，用于传入<tt>concat</tt>方法的输入参数
     * @see #concat(Context, List, String, OnCmdExecListener, int, int)
     */
    private static String createTempConcatTxtFile(Context context, List<String> uris) {
        // getExternalFilesDir returns null when shared storage is unavailable; a directory that is
        // missing and can't be created also yields null.
        File tmpDir = context.getExternalFilesDir("g");
        if (tmpDir == null || (!tmpDir.exists() && !tmpDir.mkdirs())) {
            return null;
        }

        File tmpConcatTextFile = new File(tmpDir, TEMP_CONCAT_TXT_FILE);
        try {
            if (tmpConcatTextFile.exists()) {
                tmpConcatTextFile.delete();
            }

            tmpConcatTextFile.createNewFile();
            FileWriter tmpConcatTextFw = new FileWriter(tmpConcatTextFile);
            BufferedWriter tmpConcatTextWr = new BufferedWriter(tmpConcatTextFw);
            for (String uri : uris) {
                StringBuilder sb = new StringBuilder();
                // Each input becomes one line, file '<path>', with single quotes escaped
                // shell-style, e.g. /v/it's.mp4 becomes file '/v/it'\''s.mp4'.
                sb.append("file '");
                // 路径中的单引号需转义，避免破坏拼接文件格式
                sb.append(uri.replace("'", "'\\''"));
                sb.append("'");

                tmpConcatTextWr.write(sb.toString());
                tmpConcatTextWr.newLine();
            }
            tmpConcatTextWr.flush();
            tmpConcatTextWr.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tmpConcatTextFile.getAbsolutePath();
    }

    /**
     * Code 0 means success and anything else means failure; before any execCmd the field is null
     * and the call does nothing.
     */
    public static void onExecuted(int returnCode) {
        // Reads the shared field once, so the null check and the call use the same listener even
        // if execCmd replaces it meanwhile.
        InnerCmdExecListener innerCmdExecListener = sOnCmdExecListener;
        if (innerCmdExecListener != null) {
            if (returnCode == 0) {
                innerCmdExecListener.onSuccess();
            } else {
                innerCmdExecListener.onFailure(returnCode);
            }
        }
    }

    public static void onErrorLog(String log) {
        InnerCmdExecListener innerCmdExecListener = sOnCmdExecListener;
        if (innerCmdExecListener != null) {
            innerCmdExecListener.appendLog(log);
        }
    }

    public static void onProgress(float progress) {
        InnerCmdExecListener innerCmdExecListener = sOnCmdExecListener;
        if (innerCmdExecListener != null) {
            innerCmdExecListener.onProgress(progress);
        }
    }

    /**
     * 返回秒
     */
    public static float getVideoDuration(String filePath) {
        // Reads the duration metadata in milliseconds and converts it to seconds, e.g. "12500"
        // gives 12.5. Missing metadata makes parseLong throw, so it, an empty path and an
        // unreadable file all give 0.
        if (TextUtils.isEmpty(filePath)) {
            return 0f;
        }
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(filePath);
            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(time);
            return duration / 1000f;
        } catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }
    }

}
