package com.bytedance.ttgame.record.cpu_turbo;

/**
 * <p>
 * resource id class
 */
public final class R {
    private R() {
    }
}
