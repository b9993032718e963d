package com.bytedance.ttgame.library.luffy.db

/**
 * Marks the field whose value keys an entity's row. Read by reflection at runtime.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
