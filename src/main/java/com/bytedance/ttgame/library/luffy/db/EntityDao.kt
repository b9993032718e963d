/*
 * Declares table-like storage for serializable entities: direct insert, delete, update and read,
 * plus a query chain begun by selectAll, narrowed by where, orderBy and limit, and ended by
 * values.
 */
package com.bytedance.ttgame.library.luffy.db

import java.io.Serializable

interface EntityDao<T : Serializable> {
    fun insert(data: T)
    fun insert(data: List<T>)
    fun getAll(): List<T>

    fun delete(data: T): Int

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun update(set: HashMap<String, Any?>, where: HashMap<String, Any?>)

    fun selectAll(): EntityDao<T>

    fun where(where: HashMap<String, Any?>): EntityDao<T>

    fun orderBy(key: String, descending: Boolean): EntityDao<T>

    fun limit(from: Int, to: Int): EntityDao<T>

    fun values(): List<T>?
}
