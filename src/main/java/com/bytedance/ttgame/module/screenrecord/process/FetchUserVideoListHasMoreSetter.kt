/*
 * Function object that writes each received flag into the shared BooleanRef, where the caller can
 * read it afterwards.
 */
package com.bytedance.ttgame.module.screenrecord.process

import kotlin.jvm.internal.Ref

internal class FetchUserVideoListHasMoreSetter(private val hasMore: Ref.BooleanRef) :
    (Boolean) -> Unit {
    override fun invoke(t: Boolean) {
        hasMore.element = t
    }
}
