/*
 * Resolution choices for a request; ALL stands for every resolution.
 */
package com.bytedance.ttgame.module.videoupload.api

enum class Definition {
    /**
     * 所有
     */
    ALL,
    /**
     * 360p
     */
    V360P,
    /**
     * 480p
     */
    V480P,
    /**
     * 720p
     */
    V720P
}
