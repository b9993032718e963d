/*
 * Serves settings in a process other than the main one. Reads and writes go through a
 * ChainedStorage that the constructor builds and initializes from the config's main and secondary
 * stores. Remote updates cannot be triggered here: update only logs an error. A listener is
 * notified either at once or after a delayed task, depending on what the main process reports
 * through a content provider call. The config's logger, if any, is installed before anything else
 * runs.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bytedance.ttgame.library.luffy.LuffyConfig
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * the implementation of settings in sub process.
 */
internal class SubProcessSettings(
    private val context: Context,
    config: LuffyConfig
) : Settings {

    private val tag = "InternalSub"

    /**
     * Single thread that runs the delayed RemoteUpdateTask when the main process reports it is not
     * ready.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()

    /**
     * While this is false, each listener registration asks the main process; once it is true,
     * listeners are called at once.
     */
    private val initialized = AtomicBoolean(false)

    private val storage: ChainedStorage

    init {
        config.logger?.let { LuffyLogger.set(it) }
        // A config without a main store throws NullPointerException here.
        storage = ChainedStorage(config.mainStorage!!, config.secondaryStorage)
        // If the config gives no executor, a new pool of two threads is created for the stores.
        storage.init(context, config.preloads, config.executor ?: Executors.newFixedThreadPool(2))
    }

    override fun addRemoteUpdateListener(key: String, listener: RemoteUpdateListener?) {
        try {
            // if not initialized, check from main process.
            if (!initialized.get()) {
                // call from main process, result might be false.
                val result = queryRemoteBundle()?.getBoolean("result") ?: true

                if (result) {
                    // notice data changed immediately
                    listener?.onUpdate()
                } else {
                    // Runs one RemoteUpdateTask for this listener after 1000 ms.
                    scheduler.schedule(RemoteUpdateTask(listener), 1000, TimeUnit.MILLISECONDS)
                }
            } else {
                listener?.onUpdate()
            }
        } catch (t: Throwable) {
            LuffyLogger.e(tag, "addRemoteConfigListener failed, $t")
        }
    }

    override fun update() {
        LuffyLogger.e(tag, "you can not update settings under sub process!")
    }

    /**
     * Every read here goes through the chained lookup, so a read can also write a value into the
     * main store.
     */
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

    private fun queryRemoteBundle(): Bundle? {
        // The authority is the app package name plus a fixed suffix, so a provider must be
        // declared under exactly that name. If none matches, the call throws, and
        // addRemoteUpdateListener logs the error.
        val uri = Uri.parse("content://" + context.packageName + ".library.luffy.provider")
        val resolver = context.contentResolver
        return resolver.call(uri, "request", null, null)
    }
}
