package com.bytedance.ttgame.module.screenrecord.impl.cloud;

/**
 * aar resource definitions.
 * Generated files.
 */
public final class R {
    private R() {
    }
}
