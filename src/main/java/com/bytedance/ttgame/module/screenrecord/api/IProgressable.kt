/*
 * Mixin whose onProgress(Float) has an empty default body, so implementers override it only when
 * they want progress updates.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface IProgressable {

    fun onProgress(progress: Float) {}
}
