/*
 * Names an entity's table and is kept at runtime so reflection can read it.
 */
package com.bytedance.ttgame.library.luffy.db

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TableName(val value: String)
