package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import com.bytedance.ttgame.library.luffy.LuffyConfig
import com.bytedance.ttgame.library.luffy.adapter.RequestAdapter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * the implementation of settings in main process: it fetches the remote settings through the
 * request adapters, keeps them in the remote repo and tells the listeners.
 */
internal class MainProcessSettings(
    context: Context,
    config: LuffyConfig
) : Settings {

    private val tag = "InternalMain"

    private val executor: Executor = config.executor ?: Executors.newFixedThreadPool(2)

    private val requests: List<RequestAdapter> = config.request ?: emptyList()

    private val storage: ChainedStorage

    private val listeners = HashMap<String, CopyOnWriteArrayList<RemoteUpdateListenerWrapper>>()

    init {
        config.logger?.let { LuffyLogger.set(it) }
        storage = ChainedStorage(config.mainStorage!!, config.secondaryStorage)
        storage.init(context, config.preloads, executor)
    }

    override fun addRemoteUpdateListener(key: String, listener: RemoteUpdateListener?) {
        val wrapper = listener as? RemoteUpdateListenerWrapper ?: RemoteUpdateListenerWrapper(listener, false)
        synchronized(listeners) {
            listeners.getOrPut(key) { CopyOnWriteArrayList() }.add(wrapper)
        }
        // Settings already fetched are told at once, as a sub process does.
        if (requestSucceeded) {
            wrapper.onUpdate()
        }
    }

    override fun update() {
        executor.execute {
            for (request in requests) {
                val result = try {
                    request.request()
                } catch (t: Throwable) {
                    LuffyLogger.e(tag, "request settings failed, $t")
                    null
                } ?: continue
                val changed = HashSet<String>()
                for (key in result.keys()) {
                    val value = result.opt(key)?.toString()
                    if (storage.getString(REMOTE_REPO, key, null) != value) {
                        changed.add(key)
                        storage.putString(REMOTE_REPO, key, value)
                    }
                }
                requestSucceeded = true
                LuffyLogger.d(tag, "settings updated, changed keys: $changed")
                notifyListeners(changed)
            }
        }
    }

    private fun notifyListeners(changed: Set<String>) {
        val all = synchronized(listeners) { listeners.mapValues { ArrayList(it.value) } }
        for ((key, wrappers) in all) {
            for (wrapper in wrappers) {
                if (!wrapper.onlyRepoPath || key in changed) {
                    try {
                        wrapper.onUpdate()
                    } catch (t: Throwable) {
                        LuffyLogger.e(tag, "listener of $key failed, $t")
                    }
                }
            }
        }
    }

    override fun getAll(repo: String): Map<String, Any> = storage.getAll(repo)

    override fun getString(repo: String, key: String, defValue: String?): String? =
        storage.getString(repo, key, defValue)

    override fun getInt(repo: String, key: String, defValue: Int): Int =
        storage.getInt(repo, key, defValue)

    override fun getLong(repo: String, key: String, defValue: Long): Long =
        storage.getLong(repo, key, defValue)

    override fun getFloat(repo: String, key: String, defValue: Float): Float =
        storage.getFloat(repo, key, defValue)

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean =
        storage.getBoolean(repo, key, defValue)

    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray =
        storage.getBytes(repo, key, defValue)

    override fun getStringSet(repo: String, key: String, defValues: Set<String>): Set<String> =
        storage.getStringSet(repo, key, defValues)

    override fun putString(repo: String, key: String, value: String?) {
        storage.putString(repo, key, value)
    }

    override fun putInt(repo: String, key: String, value: Int) {
        storage.putInt(repo, key, value)
    }

    override fun putLong(repo: String, key: String, value: Long) {
        storage.putLong(repo, key, value)
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        storage.putFloat(repo, key, value)
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        storage.putBoolean(repo, key, value)
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        storage.putBytes(repo, key, value)
    }

    override fun putStringSet(repo: String, key: String?, values: Set<String>?) {
        storage.putStringSet(repo, key, values)
    }

    override fun remove(repo: String, key: String) {
        storage.remove(repo, key)
    }

    override fun contains(repo: String, key: String): Boolean = storage.contains(repo, key)

    override fun clear(repo: String) {
        storage.clear(repo)
    }

    companion object {
        const val REMOTE_REPO = "_gsdk_remote_config_repo"

        /** Whether remote settings were fetched in this process; sub processes ask for it. */
        @Volatile
        var requestSucceeded = false
    }
}
