package com.bytedance.ttgame.module.screenrecord.api.cloud;

/**
 * aar resource definitions.
 * Generated files.
 */
public final class R {
    private R() {
    }
}
