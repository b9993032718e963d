package com.bytedance.game.geditor.model

/**
 * 标记
 */
interface Marker
