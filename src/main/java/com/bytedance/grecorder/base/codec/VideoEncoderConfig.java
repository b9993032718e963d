/*
 * Describes a video encoding setup and can derive one from a screen size. The Context factory
 * reads the display's real pixel size and hands it to the size-based factory. That factory caps
 * the longer side at 1280, shrinks both sides for the 360P and 540P presets and aligns them, then
 * sets bit rate and frame rate from the result. Fields the factories don't touch keep their
 * declared defaults, and callers may adjust any value through the setters afterwards.
 */
package com.bytedance.grecorder.base.codec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.utils.VideoTools;

public class VideoEncoderConfig {

    private static final String TAG = "VideoEncoderConfig";
    /**
     * Preset selectors read by createVideoConfig; 720P and CUSTOM, like any other value, leave the
     * capped size unscaled.
     */
    public static final int RESOLUTION_360P = 0;
    public static final int RESOLUTION_540P = 1;
    public static final int RESOLUTION_720P = 2;
    public static final int RESOLUTION_CUSTOM = -1;
    public static final int MIN_FRAME_RATE = 30;
    private int width;
    private int height;
    private int frameRate = MIN_FRAME_RATE;
    private int bitRate;
    private int colorSpace;
    private boolean matchScreen = false;
    private int iFrameInterval = 1;
    private int frameSize = -1;
    private int resolutionType = RESOLUTION_720P;

    public VideoEncoderConfig() {}

    @Override
    public String toString() {
        return "VideoEncoderConfig{" +
                ", frameRate=" + frameRate +
                ", width=" + width +
                ", height=" + height +
                ", bitRate=" + bitRate +
                ", mMatchScreen=" + matchScreen +
                ", mIFrameInterval=" + iFrameInterval +
                ", mFrameSize=" + frameSize +
                ", mResolutionType=" + resolutionType +
                '}';
    }

    public void setResolutionType(int type) {
        this.resolutionType = type;
    }

    /**
     * default 30
     *
     * @param frameRate fps
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * default 1
     *
     * @param IFrameInterval s
     */
    public void setIFrameInterval(int IFrameInterval) {
        // Values below 1, including 0 and negatives, are raised to 1, so the interval is never
        // shorter than one second.
        this.iFrameInterval = Math.max(1, IFrameInterval);
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getResolutionType() {
        return resolutionType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    @SuppressLint("NewApi")
    public static VideoEncoderConfig createVideoConfig(Context context, int resolutionType) {
        VideoEncoderConfig encoderConfig;
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics reports the full display size, including areas covered by system
            // bars, rather than the app window size.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            encoderConfig = createVideoConfig(resolutionType, metrics.widthPixels,
                    metrics.heightPixels);
        } else {
            // Without a WindowManager the config keeps its defaults: width, height and bit rate
            // stay 0 and frame rate is 30.
            encoderConfig = new VideoEncoderConfig();
        }
        return encoderConfig;
    }

    /**
     * Example: a 2400x1080 screen with RESOLUTION_540P caps to 1280x576 (1080*1280/2400), then
     * scales by 0.75 to 960x432. If alignment leaves those unchanged, the bit rate is 960*432*4 =
     * 1658880.
     */
    public static VideoEncoderConfig createVideoConfig(int resolutionType, int width, int height) {
        VideoEncoderConfig encoderConfig = new VideoEncoderConfig();

        int encWidth = width;
        int encHeight = height;
        // Limit the longer side to 1280 pixels, keeping the aspect ratio
        if (width > height) {
            int max = Math.min(width, 1280);
            if (max != width) {
                // Multiplying before dividing keeps integer division from rounding the ratio to 0;
                // 1080*1280 is far below the int limit.
                encHeight = height * max / width;
                encWidth = max;
            }
        } else {
            int max = Math.min(height, 1280);
            if (max != height) {
                encWidth = width * max / height;
                encHeight = max;
            }
        }

        float scale = 1f;
        switch (resolutionType) {
            case VideoEncoderConfig.RESOLUTION_360P:
                scale = 0.5f;
                break;
            case VideoEncoderConfig.RESOLUTION_540P:
                scale = 0.75f;
                break;
        }
        // Compound assignment multiplies as float and truncates back to int, so 1280*0.75 gives
        // 960 and an odd 575*0.5 gives 287.
        encWidth *= scale;
        encHeight *= scale;
        // VideoTools.alignDown with 2 is applied after scaling, so the scaling step cannot undo
        // the alignment.
        encHeight = VideoTools.alignDown(encHeight, 2);
        encWidth = VideoTools.alignDown(encWidth, 2);
        encoderConfig.setWidth(encWidth);
        encoderConfig.setHeight(encHeight);

        // Four bits per pixel per second, independent of frame rate; 1280x720 gives 3686400.
        int bitRate = encWidth * encHeight * 4;
        encoderConfig.setBitRate(bitRate);
        encoderConfig.setFrameRate(MIN_FRAME_RATE);

        // Logged at warn level so the chosen size still shows when logLevel is at its INFO
        // default.
        Logger2.w(TAG, "createVideoConfig: " + encoderConfig);
        return encoderConfig;
    }

    /**
     * yuv color space
     * @return int value
     */
    public int getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }
}
