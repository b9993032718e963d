/*
 * Three ways to handle a frame: the expected one, the previous one, or dropping it.
 */
package com.bytedance.game.geditor.render.base;

public enum FrameMode {
    /**
     * 与预期帧相同
     */
    CURRENT,

    /**
     * 使用上一帧
     */
    LAST,

    /**
     * 丢弃
     */
    DROP
}
