/*
 * Presents one main key-value store and an optional list of secondary stores as a single store. A
 * read looks in the main store first, then in the secondary stores in list order. A value found in
 * a secondary store is copied into the main store, so the next read of that key is served from
 * main. Writes go only to the main store, while remove and clear act on every store. init must run
 * before any other call, because it sets up each store with the same arguments.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import com.bytedance.ttgame.library.luffy.adapter.KeyValueStorage
import com.bytedance.ttgame.library.luffy.adapter.RemoteSettings
import java.util.concurrent.Executor

/**
 * this class encapsulates mainStorage and secondaryStorage to support chained operation.
 */
internal class ChainedStorage(
    internal val mainStorage: KeyValueStorage,
    private val secondaryStorages: List<KeyValueStorage>?
) : KeyValueStorage, RemoteSettings {

    /**
     * The main store is initialized first, then each secondary store in list order; a null list is
     * skipped.
     */
    override fun init(context: Context, preloads: List<String>?, executor: Executor) {
        mainStorage.init(context, preloads, executor)
        secondaryStorages?.forEach { it.init(context, preloads, executor) }
    }

    /**
     * Only the main store is read, so keys held only in a secondary store are missing from the
     * result. The map must be a HashMap at runtime, or the cast throws ClassCastException.
     */
    override fun getAll(repo: String): HashMap<String, Any> = mainStorage.getAll(repo) as HashMap<String, Any>

    /**
     * Example: key "a" is missing from main, absent from the first secondary and holds "x" in the
     * second. The second secondary is picked, "x" is written into main and returned, and the next
     * call takes the first branch. If no store has the key, defValue is returned and nothing is
     * written.
     */
    override fun getString(repo: String, key: String, defValue: String?): String? = when {
        mainStorage.contains(repo, key) -> mainStorage.getString(repo, key, defValue)
        secondaryStorages != null -> {
            val target = secondaryStorages.firstOrNull { it.contains(repo, key) }
            if (target != null) {
                val value = target.getString(repo, key, defValue)
                // The copy-back uses whatever the secondary returned. If its stored value has
                // another type, its read can yield defValue, and that default then becomes a real
                // entry in main.
                mainStorage.putString(repo, key, value)
                value
            } else defValue
        }
        else -> defValue
    }

    /**
     * Same lookup and copy-back as getString, for Int values.
     */
    override fun getInt(repo: String, key: String, defValue: Int): Int = when {
        mainStorage.contains(repo, key) -> mainStorage.getInt(repo, key, defValue)
        secondaryStorages != null -> {
            val target = secondaryStorages.firstOrNull { it.contains(repo, key) }
            if (target != null) {
                val value = target.getInt(repo, key, defValue)
                mainStorage.putInt(repo, key, value)
                value
            } else defValue
        }
        else -> defValue
    }

    /**
     * Same lookup and copy-back as getString, for Long values.
     */
    override fun getLong(repo: String, key: String, defValue: Long): Long = when {
        mainStorage.contains(repo, key) -> mainStorage.getLong(repo, key, defValue)
        secondaryStorages != null -> {
            val target = secondaryStorages.firstOrNull { it.contains(repo, key) }
            if (target != null) {
                val value = target.getLong(repo, key, defValue)
                mainStorage.putLong(repo, key, value)
                value
            } else defValue
        }
        else -> defValue
    }

    /**
     * Same lookup and copy-back as getString, for Float values.
     */
    override fun getFloat(repo: String, key: String, defValue: Float): Float = when {
        mainStorage.contains(repo, key) -> mainStorage.getFloat(repo, key, defValue)
        secondaryStorages != null -> {
            val target = secondaryStorages.firstOrNull { it.contains(repo, key) }
            if (target != null) {
                val value = target.getFloat(repo, key, defValue)
                mainStorage.putFloat(repo, key, value)
                value
            } else defValue
        }
        else -> defValue
    }

    /**
     * Same lookup and copy-back as getString, for Boolean values.
     */
    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean = when {
        mainStorage.contains(repo, key) -> mainStorage.getBoolean(repo, key, defValue)
        secondaryStorages != null -> {
            val target = secondaryStorages.firstOrNull { it.contains(repo, key) }
            if (target != null) {
                val value = target.getBoolean(repo, key, defValue)
                mainStorage.putBoolean(repo, key, value)
                value
            } else defValue
        }
        else -> defValue
    }

    /**
     * Same lookup and copy-back as getString, for byte arrays.
     */
    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray = when {
        mainStorage.contains(repo, key) -> mainStorage.getBytes(repo, key, defValue)
        secondaryStorages != null -> {
            val target = secondaryStorages.firstOrNull { it.contains(repo, key) }
            if (target != null) {
                val value = target.getBytes(repo, key, defValue)
                mainStorage.putBytes(repo, key, value)
                value
            } else defValue
        }
        else -> defValue
    }

    /**
     * Same lookup and copy-back as getString, for string sets.
     */
    override fun getStringSet(repo: String, key: String, defValues: Set<String>): Set<String> =
        when {
            mainStorage.contains(repo, key) -> mainStorage.getStringSet(repo, key, defValues)
            secondaryStorages != null -> {
                val target = secondaryStorages.firstOrNull { it.contains(repo, key) }
                if (target != null) {
                    val value = target.getStringSet(repo, key, defValues)
                    mainStorage.putStringSet(repo, key, value)
                    value
                } else defValues
            }
            else -> defValues
        }

    /**
     * Secondary stores keep any old value, but main is always checked first, so reads see the new
     * one.
     */
    override fun putString(repo: String, key: String, value: String?) {
        mainStorage.putString(repo, key, value)
    }

    override fun putInt(repo: String, key: String, value: Int) {
        mainStorage.putInt(repo, key, value)
    }

    override fun putLong(repo: String, key: String, value: Long) {
        mainStorage.putLong(repo, key, value)
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        mainStorage.putFloat(repo, key, value)
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        mainStorage.putBoolean(repo, key, value)
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        mainStorage.putBytes(repo, key, value)
    }

    /**
     * The nullable key and values are passed to main unchanged; what null means is up to the main
     * store.
     */
    override fun putStringSet(repo: String, key: String?, values: Set<String>?) {
        mainStorage.putStringSet(repo, key, values)
    }

    /**
     * The key is removed from secondary stores too. Otherwise a later read would find the old
     * value there and copy it back into main.
     */
    override fun remove(repo: String, key: String) {
        mainStorage.remove(repo, key)
        secondaryStorages?.forEach { it.remove(repo, key) }
    }

    /**
     * True if any store holds the key, even one that a read has not yet copied into main.
     */
    override fun contains(repo: String, key: String): Boolean = when {
        mainStorage.contains(repo, key) -> true
        secondaryStorages != null -> secondaryStorages.any { it.contains(repo, key) }
        else -> false
    }

    /**
     * Every store is cleared for the same reason as in remove: leftovers in a secondary store
     * would be copied back on the next read.
     */
    override fun clear(repo: String) {
        mainStorage.clear(repo)
        secondaryStorages?.forEach { it.clear(repo) }
    }
}
