/*
 * Contract for a capture source: set its surface size, register a frame callback, report
 * readiness.
 */
package com.bytedance.ttgame.record.video.gl;

interface CaptureControl {
    void setSurfaceSize(int width, int height);

    void setCallback(FrameListener callback);

    boolean isReady();
}
