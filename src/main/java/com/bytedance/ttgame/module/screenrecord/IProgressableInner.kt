/*
 * A progress callback whose default body ignores updates, so implementers override it only when
 * needed.
 */
package com.bytedance.ttgame.module.screenrecord

interface IProgressableInner {
    fun onProgress(progress: Float) {}
}
