/*
 * Media helpers: reads the declared frame rate of a video file's track through MediaExtractor, and
 * aligns integers to a multiple.
 */
package com.bytedance.grecorder.base.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.bytedance.grecorder.base.log.Logger2;

import java.io.IOException;

public class VideoTools {
    public final static String TAG = "VideoTools";

    /**
     * 获取 mp4 文件帧率
     */
    public static int getFpsOfMp4File(String videoFile) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        int frameRate = -1;
        try {
            mediaExtractor.setDataSource(videoFile);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Every video track is checked, so with several tracks the last one carrying
                // KEY_FRAME_RATE wins; tracks without it leave -1.
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            mediaExtractor.release();
        }
        // LOLLIPOP_MR1 is API 22; on those versions a missing rate falls back to 100.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && frameRate == -1) {
            frameRate = 100;
            Logger2.e(TAG, "SDK 版本小于等于21，frameRate 默认设置为100");
        }
        return frameRate;
    }

    /**
     * Returns "value" rounded down to the nearest multiple of "grain".
     */
    public static int alignDown(int value, int grain) {
        // Integer division drops the remainder: alignDown(1085, 16) is 67*16 = 1072; a grain of 0
        // throws ArithmeticException.
        return value / grain * grain;
    }
}
