/*
 * Plain holder for parseMediaInfo results; every field starts at 0, and audio parsing fills only
 * durationUs.
 */
package com.bytedance.game.gffmpeg;

public class GVideoInfo {

    public int width;
    public int height;
    public long durationUs;
    public int rotate;

    public GVideoInfo() {
        this.width = 0;
        this.height = 0;
        this.durationUs = 0;
        this.rotate = 0;
    }

    @Override
    public String toString() {
        return "GVideoInfo{" +
                "width=" + width +
                ", height=" + height +
                ", durationUs=" + durationUs +
                ", rotate=" + rotate +
                '}';
    }

}
