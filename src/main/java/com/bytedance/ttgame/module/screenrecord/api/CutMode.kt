/*
 * Lists the cut modes; new modes belong at the end so that existing ordinals keep their meaning.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * How highlights are cut. The order follows GpmProcessType.config2ProcessType, which takes the
 * ordinal: AI 0, CLIENT 1, SIMPLE 2, PICTURE 3, COLLECTION 4, ACTIVITY 5.
 */
enum class CutMode {
    AI,
    CLIENT,
    SIMPLE,
    PICTURE,
    COLLECTION,
    ACTIVITY
}
