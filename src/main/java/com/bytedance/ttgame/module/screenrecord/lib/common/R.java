package com.bytedance.ttgame.module.screenrecord.lib.common;

/**
 * aar resource definitions.
 * Generated files.
 */
public final class R {
    private R() {
    }
}
