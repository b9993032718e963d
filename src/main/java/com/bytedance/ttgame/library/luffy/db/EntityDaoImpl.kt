/*
 * Stores each entity as Java-serialized bytes in KeyValueStoreProxy, in a repo named from the
 * class's TableName plus ".table", keyed by the string form of its PrimaryKey field. The
 * constructor checks the class once, and every later read or write reaches fields by reflection on
 * their names. Queries load the whole repo into memory. selectAll puts the list in a per-thread
 * slot, where, orderBy and limit each replace it, and values returns it and clears the slot. A
 * chain must therefore start with selectAll and end with values on the same thread.
 */
package com.bytedance.ttgame.library.luffy.db

import android.util.Log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.lang.reflect.Modifier

internal class EntityDaoImpl<T : Serializable>(private val entityClass: Class<T>) : EntityDao<T> {
    private var tableName: String = ""

    private var primaryKeyName: String = ""

    /**
     * Holds the current query's list for the calling thread only; null means no selectAll has run
     * since the last values().
     */
    private val selectedResults = ThreadLocal<List<T>>()

    init {
        if (getSerialVersionUID(entityClass) == null) {
            throw RuntimeException("you must add explicit serialVersionUID field, or data migration would be failed~")
        }

        val tableNameAnnotation = entityClass.getAnnotation(TableName::class.java)
            ?: throw RuntimeException("entity should add TableName annotation!")
        tableName = tableNameAnnotation.value
        if (tableName.isEmpty()) {
            throw RuntimeException("table name cannot be empty!")
        }
        tableName += ".table"

        var hasPrimaryKey = false
        // If several fields carry PrimaryKey, the last one in declaredFields order is used.
        for (field in entityClass.declaredFields) {
            if (field.isAnnotationPresent(PrimaryKey::class.java)) {
                primaryKeyName = field.name
                hasPrimaryKey = true
            }
        }
        if (!hasPrimaryKey) {
            throw RuntimeException("your entity should has a primary key!")
        }
        if (primaryKeyName.isEmpty()) {
            throw RuntimeException("your primary key filed is empty!")
        }
    }

    override fun insert(data: T) {
        KeyValueStoreProxy.putBytes(tableName, getPrimaryKeyValue(data), serialize(data))
    }

    override fun insert(data: List<T>) {
        for (d in data) {
            insert(d)
        }
    }

    override fun delete(data: T): Int {
        val key = getPrimaryKeyValue(data)
        // Returns 1 only when the key existed beforehand; otherwise it returns 0 and the store is
        // not touched.
        val has = KeyValueStoreProxy.contains(tableName, key)
        return if (has) {
            KeyValueStoreProxy.remove(tableName, getPrimaryKeyValue(data))
            1
        } else {
            0
        }
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun update(set: HashMap<String, Any?>, where: HashMap<String, Any?>) {
        // Loads and filters the whole repo, then writes each match back under its primary key; an
        // unknown field name in set or where throws NoSuchFieldException.
        for (v in filter(getAll(), where)) {
            for ((key, value) in set) {
                setFieldValue(v, key, value)
            }
            KeyValueStoreProxy.putBytes(tableName, getPrimaryKeyValue(v), serialize(v))
        }
    }

    /**
     * Keeps an item only if every listed field equals the expected value by equals(). An empty map
     * keeps all items, and a boxed Int 5 does not match a Long 5L.
     */
    private fun filter(list: List<T>, map: HashMap<String, Any?>): List<T> {
        val results = ArrayList<T>()
        for (v in list) {
            var matchAll = true
            for ((key, expect) in map) {
                if (getFieldValue(v, key) != expect) {
                    matchAll = false
                    break
                }
            }
            if (matchAll) {
                results.add(v)
            }
        }
        return results
    }

    override fun getAll(): List<T> {
        val map = KeyValueStoreProxy.getAll(tableName)
        val list = ArrayList<T>()
        for ((_, v) in map) {
            // Every stored value must be a byte array written by serialize.
            list.add(deserialize(v as ByteArray))
        }
        return list
    }

    override fun selectAll(): EntityDao<T> {
        selectedResults.set(getAll())
        return this
    }

    override fun where(where: HashMap<String, Any?>): EntityDao<T> {
        val resultsBeforeWhere = selectedResults.get()
        // Without a prior selectAll the selection stays null and the filter is skipped.
        if (resultsBeforeWhere != null) {
            selectedResults.set(filter(resultsBeforeWhere, where))
        }
        return this
    }

    /**
     * Values of one comparable type (numbers, strings) order by their own order; others by their
     * toString().
     */
    override fun orderBy(key: String, descending: Boolean): EntityDao<T> {
        var results = selectedResults.get()
        // Descending reuses the same comparison with the two items swapped; sortedWith is stable,
        // so equal keys keep their prior order.
        if (descending) {
            if (results != null) {
                val orderByResults = results.sortedWith(Comparator<T> { t1, t2 ->
                    return@Comparator compareFieldValues(getFieldValue(t2, key), getFieldValue(t1, key))
                })
                selectedResults.set(orderByResults)
            }
        } else {
            if (results != null) {
                val orderByResults = results.sortedWith(Comparator<T> { t1, t2 ->
                    return@Comparator compareFieldValues(getFieldValue(t1, key), getFieldValue(t2, key))
                })
                selectedResults.set(orderByResults)
            }
        }
        return this
    }

    /**
     * Nulls sort before non-nulls: for v1 = null and v2 = 3 the call is compareValues(false, true)
     * = -1, and two nulls compare equal. Values of different classes, such as Int 2 and Long 10,
     * fall back to string order, so "10" comes before "2".
     */
    @Suppress("UNCHECKED_CAST")
    private fun compareFieldValues(v1: Any?, v2: Any?): Int =
        if (v1 == null || v2 == null) compareValues(v2 == null, v1 == null)
        else if (v1 is Comparable<*> && v1.javaClass == v2.javaClass) (v1 as Comparable<Any>).compareTo(v2)
        else compareValues(v1.toString(), v2.toString())

    /**
     * from is inclusive and to is exclusive, so with 10 results limit(0, 3) keeps the first three.
     * Out-of-range bounds are logged and the selection is left as it was. With no selection it
     * becomes an empty list, so values() then returns an empty list rather than null.
     */
    override fun limit(from: Int, to: Int): EntityDao<T> {
        try {
            val orderByResults = selectedResults.get()
            val limitResults = orderByResults?.subList(from, to)
            selectedResults.set(limitResults ?: emptyList())
        } catch (e: IndexOutOfBoundsException) {
            Log.w("Luffy", "your query result length can not match your need, current length is ${selectedResults.get()?.size}")
        } catch (t: Throwable) {
            Log.w("Luffy", t)
        }
        return this
    }

    override fun values(): List<T>? {
        val result = selectedResults.get()
        // Clearing the slot ends the query, so this thread's next chain cannot see old results.
        selectedResults.remove()
        return result
    }

    private fun serialize(serializable: T): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(serializable)
        val bytes = byteArrayOutputStream.toByteArray()
        return bytes
    }

    @Suppress("UNCHECKED_CAST")
    private fun deserialize(bytes: ByteArray): T {
        val byteArrayInputStream = ByteArrayInputStream(bytes)
        val objectInputStream = ObjectInputStream(byteArrayInputStream)
        val obj: T = objectInputStream.readObject() as T
        byteArrayInputStream.close()
        objectInputStream.close()
        return obj
    }

    private fun getSerialVersionUID(entityClass: Class<T>): Long? {
        try {
            val field = entityClass.getDeclaredField("serialVersionUID")
            // The field must be both static and final; an instance field or a missing field yields
            // null, which makes init throw.
            if ((field.modifiers and (Modifier.STATIC or Modifier.FINAL)) == (Modifier.STATIC or Modifier.FINAL)) {
                field.isAccessible = true
                return field.getLong(null)
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getPrimaryKeyValue(serializable: T): String {
        val primaryKey = entityClass.getDeclaredField(primaryKeyName).apply { isAccessible = true }.get(serializable)
        // The key is toString() of the field value, so Int 42 becomes "42".
        return primaryKey?.toString() ?: ""
    }

    private fun getFieldValue(serializable: T, name: String): Any? {
        return entityClass.getDeclaredField(name).apply { isAccessible = true }.get(serializable)
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    private fun setFieldValue(serializable: T, name: String, value: Any?) {
        // A value of the wrong type makes Field.set throw IllegalArgumentException.
        entityClass.getDeclaredField(name).apply { isAccessible = true }.set(serializable, value)
    }
}
