package com.bytedance.ttgame.module.screenrecord.api.indie;

/**
 * aar resource definitions.
 * Generated files.
 */
public final class R {
    private R() {
    }
}
