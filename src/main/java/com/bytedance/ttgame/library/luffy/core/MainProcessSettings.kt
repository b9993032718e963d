/*
 * Main-process settings: reads and writes go to a ChainedStorage, and update fetches remote values
 * on an executor, stores the changed ones as text in REMOTE_REPO and notifies listeners. Listeners
 * are kept per key. requestSucceeded is per process and is what LuffyProvider reports.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import com.bytedance.ttgame.library.luffy.LuffyConfig
import com.bytedance.ttgame.library.luffy.adapter.RemoteSettings
import com.bytedance.ttgame.library.luffy.adapter.RequestAdapter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * the implementation of settings in main process: it fetches the remote settings through the
 * request adapters, keeps them in the remote repo and tells the listeners.
 */
internal class MainProcessSettings private constructor(
    context: Context,
    config: LuffyConfig,
    private val storage: ChainedStorage
) : Settings, RemoteSettings by storage {

    /**
     * Throws when the config has no mainStorage.
     */
    constructor(context: Context, config: LuffyConfig) :
        this(context, config, ChainedStorage(config.mainStorage!!, config.secondaryStorage))

    private val tag = "InternalMain"

    /**
     * Two threads by default, so two update calls can fetch at once.
     */
    private val executor: Executor = config.executor ?: Executors.newFixedThreadPool(2)

    private val requests: List<RequestAdapter> = config.request ?: emptyList()

    private val listeners = HashMap<String, CopyOnWriteArrayList<RemoteUpdateListenerWrapper>>()

    init {
        config.logger?.let { LuffyLogger.set(it) }
        storage.init(context, config.preloads, executor)
    }

    override fun addRemoteUpdateListener(key: String, listener: RemoteUpdateListener?) {
        // A ready wrapper keeps its own onlyRepoPath; a plain listener is wrapped with false and
        // hears every update.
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
                // A throwing adapter counts as a null result: it is skipped, no flag is set and
                // nobody is notified.
                val result = try {
                    request.request()
                } catch (t: Throwable) {
                    LuffyLogger.e(tag, "request settings failed, $t")
                    null
                } ?: continue
                val changed = HashSet<String>()
                for (key in result.keys()) {
                    // Values are kept as text: 1 becomes "1", a nested object becomes its JSON,
                    // and a JSON null becomes "null".
                    val value = result.opt(key)?.toString()
                    // Only differing keys are written and reported; keys missing from the result
                    // stay stored.
                    if (storage.getString(REMOTE_REPO, key, null) != value) {
                        changed.add(key)
                        storage.putString(REMOTE_REPO, key, value)
                    }
                }
                requestSucceeded = true
                LuffyLogger.d(tag, "settings updated, changed keys: $changed")
                // Runs on the executor thread, once per adapter that returned a result.
                notifyListeners(changed)
            }
        }
    }

    private fun notifyListeners(changed: Set<String>) {
        // Copied under the lock so listeners can be added while notifying.
        val all = synchronized(listeners) { listeners.mapValues { ArrayList(it.value) } }
        for ((key, wrappers) in all) {
            for (wrapper in wrappers) {
                // E.g. after a fetch that changes only "a", a plain listener on "b" is called and
                // a repo-path one on "b" is not.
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

    companion object {
        const val REMOTE_REPO = "_gsdk_remote_config_repo"

        /** Whether remote settings were fetched in this process; sub processes ask for it. */
        @Volatile
        var requestSucceeded = false
    }
}
