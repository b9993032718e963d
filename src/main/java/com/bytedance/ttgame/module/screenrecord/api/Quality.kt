/*
 * Three quality levels; reordering them would change the ordinals the recorders receive.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * Recording quality. The recorders receive it as its ordinal: 0 low, 1 base, 2 high.
 */
enum class Quality {
    LOW,
    BASE,
    HIGH
}
