/*
 * Stores typed key-value pairs in Android shared preferences, one private file per repo named
 * "luffy_" plus the repo, so repo "core" lives in "luffy_core". init must run first, because every
 * read and write reaches its file through sp, which needs the application context. Opened files
 * are cached per repo and reused. Writes use apply, so the next read sees them at once while the
 * disk write happens in the background.
 */
package com.bytedance.ttgame.library.luffy.impl

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.bytedance.ttgame.library.luffy.adapter.KeyValueStorage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * Main storage: one shared preferences file per repo. Byte values are kept as Base64 text.
 */
class SharedPreferencesStorage : KeyValueStorage {

    /**
     * Set only by init; since the property is lateinit, any other call made before init throws.
     */
    private lateinit var context: Context
    /**
     * Opened files by repo; the concurrent map lets preload tasks and callers open files at the
     * same time.
     */
    private val files = ConcurrentHashMap<String, SharedPreferences>()

    override fun init(context: Context, preloads: List<String>?, executor: Executor) {
        this.context = context.applicationContext
        // Preloaded repos are opened off the caller's thread so their first read does not block.
        preloads?.forEach { repo -> executor.execute { sp(repo) } }
    }

    /**
     * In a race the factory may run twice, but getOrPut on a concurrent map keeps only the first
     * instance stored and returns it to both callers.
     */
    private fun sp(repo: String): SharedPreferences =
        files.getOrPut(repo) { context.getSharedPreferences("luffy_$repo", Context.MODE_PRIVATE) }

    override fun getAll(repo: String): Map<String, Any> {
        val all = HashMap<String, Any>()
        // Null values are skipped, and the result is a new map, so a caller that changes it leaves
        // the file as it was.
        sp(repo).all.forEach { (k, v) -> if (v != null) all[k] = v }
        return all
    }

    override fun getString(repo: String, key: String, defValue: String?): String? = sp(repo).getString(key, defValue)

    override fun getInt(repo: String, key: String, defValue: Int): Int = sp(repo).getInt(key, defValue)

    override fun getLong(repo: String, key: String, defValue: Long): Long = sp(repo).getLong(key, defValue)

    override fun getFloat(repo: String, key: String, defValue: Float): Float = sp(repo).getFloat(key, defValue)

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean = sp(repo).getBoolean(key, defValue)

    /**
     * Bytes are kept as Base64 text with no line breaks, so putBytes of the bytes 1, 2, 3 stores
     * "AQID" and this reads them back; a missing key gives defValue.
     */
    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray =
        sp(repo).getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: defValue

    override fun getStringSet(repo: String, key: String, defValues: Set<String>): Set<String> =
        sp(repo).getStringSet(key, defValues) ?: defValues

    override fun putString(repo: String, key: String, value: String?) {
        sp(repo).edit().putString(key, value).apply()
    }

    override fun putInt(repo: String, key: String, value: Int) {
        sp(repo).edit().putInt(key, value).apply()
    }

    override fun putLong(repo: String, key: String, value: Long) {
        sp(repo).edit().putLong(key, value).apply()
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        sp(repo).edit().putFloat(key, value).apply()
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        sp(repo).edit().putBoolean(key, value).apply()
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        sp(repo).edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply()
    }

    override fun putStringSet(repo: String, key: String?, values: Set<String>?) {
        sp(repo).edit().putStringSet(key, values).apply()
    }

    override fun remove(repo: String, key: String) {
        sp(repo).edit().remove(key).apply()
    }

    override fun contains(repo: String, key: String): Boolean = sp(repo).contains(key)

    override fun clear(repo: String) {
        sp(repo).edit().clear().apply()
    }
}
