/*
 * Keeps a process-wide record of active cloud-record alias ids, each with an optional progress
 * listener and result callback, plus a running flag. Every method is synchronized on the object,
 * so the three collections change together. The getters hand out copies that callers can iterate
 * while others register or unregister.
 */
package gsdk.impl.screenrecord.cloud

import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

internal object CloudRecordRegistry {
    /**
     * Set and read only through start, stop and isRunning; registering does not check it.
     */
    private val running = AtomicBoolean(false)
    private val aliasIds = CopyOnWriteArraySet<String>()
    private val progressables = ConcurrentHashMap<String, ICloudProgressable?>()
    private val callbacks = ConcurrentHashMap<String, CloudVideoResultCallback?>()

    @Synchronized
    fun isRunning(): Boolean = running.get()

    @Synchronized
    fun start() = run { running.set(true) }

    @Synchronized
    fun stop() = run { running.set(false) }

    @Synchronized
    fun register(aliasId: String, progressable: ICloudProgressable?, callback: CloudVideoResultCallback?) {
        aliasIds.add(aliasId)
        // ConcurrentHashMap rejects null values, so a null argument clears the earlier entry
        // instead of storing null.
        if (progressable != null) progressables[aliasId] = progressable else progressables.remove(aliasId)
        if (callback != null) callbacks[aliasId] = callback else callbacks.remove(aliasId)
    }

    @Synchronized
    fun registerIfAbsent(aliasId: String, progressable: ICloudProgressable?, callback: CloudVideoResultCallback?) {
        aliasIds.add(aliasId)
        // Fills only empty slots and never clears one, so a null argument keeps whatever an
        // earlier register stored.
        if (progressables[aliasId] == null && progressable != null) progressables[aliasId] = progressable
        if (callbacks[aliasId] == null && callback != null) callbacks[aliasId] = callback
    }

    @Synchronized
    fun unregister(aliasId: String) {
        aliasIds.remove(aliasId)
        progressables.remove(aliasId)
        callbacks.remove(aliasId)
    }

    @Synchronized
    fun getProgressables(): HashMap<String, ICloudProgressable?> = HashMap(progressables)

    @Synchronized
    fun getCallbacks(): HashMap<String, CloudVideoResultCallback?> = HashMap(callbacks)

    @Synchronized
    fun getAliasIds(): List<String> = aliasIds.toList()
}
