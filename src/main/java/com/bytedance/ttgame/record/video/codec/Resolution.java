/*
 * Three scale presets keyed by the target length of the short side: 640, 480 and 360. computeSize
 * keeps any input whose short side already fits. Otherwise it sets the short side to the preset
 * and scales the long side in proportion, rounded to the nearest multiple of the AVC encoder
 * alignment from MediaCodecUtils.
 */
package com.bytedance.ttgame.record.video.codec;

import android.graphics.Point;
import android.media.MediaFormat;

public enum  Resolution {

    High(640),
    Middle(480),
    Low(360);

    final int shortSide;
    private final Point size = new Point();

    Resolution(int shortSide) {
        this.shortSide = shortSide;
    }

    @Override
    public String toString() {
        switch (this) {
            case High: return "High";
            case Middle: return "Middle";
            case Low: return "Low";
            default: return "";
        }
    }

    public Point computeSize(int width, int height) {
        int minSize = Math.min(width, height);
        int maxSize = Math.max(width, height);
        if (minSize <= shortSide) {
            return new Point(width, height);
        }

        // 单向缩放规格
        int codecAlignment = MediaCodecUtils.getMaxAlignment(MediaFormat.MIMETYPE_VIDEO_AVC);
        // For example, 1920x1080 at High with alignment 16: 640*1920/1080 rounds to 1138, whose
        // remainder 2 rounds down, giving (1136, 640).
        int scaledSize = (int) Math.round((double) (shortSide * maxSize * 1.f / minSize));
        int remainder = scaledSize % codecAlignment;
        if (remainder != 0) {
            scaledSize = remainder >= codecAlignment * 0.5f ? scaledSize - remainder + codecAlignment : scaledSize - remainder;
        }

        // The scaled case fills and returns the Point held by this constant, while the unscaled
        // case returns a new Point.
        if (width == minSize) {
            size.set(shortSide, scaledSize);
        } else {
            size.set(scaledSize, shortSide);
        }
        return size;
    }

}
