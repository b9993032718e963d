/*
 * Minimal contract for a renderer that can report whether it is ready and can be released.
 */
package com.bytedance.ttgame.record.video.base;

public interface RenderControl {
    boolean isReady();
    void release();
}
