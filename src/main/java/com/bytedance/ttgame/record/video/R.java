package com.bytedance.ttgame.record.video;

/**
 * <p>
 * resource id class
 */
public final class R {
    private R() {
    }
}
