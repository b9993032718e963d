/*
 * Implements Android's SharedPreferences over the cache service, naming the repo on every call.
 * Reads go straight to the cache. Edits are queued in an editor as closures and reach the cache
 * only when commit or apply runs them. Listeners belong to this instance and are called only by
 * this instance's editors, once per queued edit, right after that edit is written.
 */
package gsdk.impl.main.DEFAULT

import android.content.SharedPreferences
import com.bytedance.ttgame.main.internal.cache.ICacheService
import java.util.concurrent.CopyOnWriteArrayList

/**
 * SharedPreferences kept in the cache service, in the repo given by name. Edits are written on
 * apply or commit, in the order they were made.
 */
class ZoinPreferences(private val name: String, private val cache: ICacheService) : SharedPreferences {

    /**
     * Copy-on-write, so a listener that registers or unregisters during a notification doesn't
     * disturb the loop in commit, which walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * Copies the cache's map into a new HashMap, so changes to the returned map are not written
     * back through this instance.
     */
    override fun getAll(): MutableMap<String, *> = HashMap(cache.getAll(name))

    override fun getString(key: String, defValue: String?): String? = cache.getString(name, key, defValue)

    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
        if (cache.contains(name, key)) cache.getStringSet(name, key, emptySet())?.toMutableSet() else defValues

    override fun getInt(key: String, defValue: Int): Int = cache.getInt(name, key, defValue)

    override fun getLong(key: String, defValue: Long): Long = cache.getLong(name, key, defValue)

    override fun getFloat(key: String, defValue: Float): Float = cache.getFloat(name, key, defValue)

    override fun getBoolean(key: String, defValue: Boolean): Boolean = cache.getBoolean(name, key, defValue)

    override fun contains(key: String): Boolean = cache.contains(name, key)

    override fun edit(): SharedPreferences.Editor = ZoinEditor()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.add(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.remove(listener)
    }

    private inner class ZoinEditor : SharedPreferences.Editor {
        /**
         * Each entry pairs the key passed to listeners with the closure that writes it, so commit
         * replays edits in the order they were made; two puts of one key both run, in that order.
         */
        private val edits = ArrayList<Pair<String?, () -> Unit>>()
        private var clear = false

        private fun add(key: String?, edit: () -> Unit): SharedPreferences.Editor = apply { edits.add(key to edit) }

        override fun putString(key: String, value: String?) = add(key) { cache.putString(name, key, value) }

        override fun putStringSet(key: String, values: MutableSet<String>?) = add(key) { cache.putStringSet(name, key, values) }

        override fun putInt(key: String, value: Int) = add(key) { cache.putInt(name, key, value) }

        override fun putLong(key: String, value: Long) = add(key) { cache.putLong(name, key, value) }

        override fun putFloat(key: String, value: Float) = add(key) { cache.putFloat(name, key, value) }

        override fun putBoolean(key: String, value: Boolean) = add(key) { cache.putBoolean(name, key, value) }

        override fun remove(key: String) = add(key) { cache.remove(name, key) }

        /**
         * Only sets a flag; the cache is cleared at commit before any queued edit runs, so puts
         * made in the same editor are kept whether they came before or after clear().
         */
        override fun clear() = apply { clear = true }

        /**
         * Runs on the calling thread and returns true once every edit has run; the clear itself
         * notifies no listener, only the queued edits do.
         */
        override fun commit(): Boolean {
            if (clear) cache.clear(name)
            for ((key, edit) in edits) {
                edit()
                listeners.forEach { it.onSharedPreferenceChanged(this@ZoinPreferences, key) }
            }
            return true
        }

        /**
         * Does the same synchronous work as commit, so the caller waits until every edit is
         * written.
         */
        override fun apply() {
            commit()
        }
    }
}
