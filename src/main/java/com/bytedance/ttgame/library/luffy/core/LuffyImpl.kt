/*
 * Provides a process-wide facade over a key-value settings store, split by repository name, and
 * sends every read and write to a Settings backend chosen in init. init must run first. Until it
 * assigns service, getters return the caller's default (or an empty map, false, or empty JSON),
 * and writes, removes and listener registrations are dropped, most of them after logging an error.
 * Once the backend is set, each accessor calls it inside a try/catch that logs any Throwable and
 * falls back the same way, so backend failures do not reach callers. The opt* methods read from
 * the fixed repository "_gsdk_remote_config_repo" and convert the stored string into JSON or a
 * primitive.
 */
package com.bytedance.ttgame.library.luffy.core

import android.annotation.SuppressLint
import android.content.Context
import com.bytedance.ttgame.library.luffy.LuffyConfig
import com.bytedance.ttgame.library.luffy.Luffy
import org.json.JSONArray
import org.json.JSONObject

class LuffyImpl : Luffy() {

    private val TAG: String = "LuffyImpl"

    /**
     * Set from the config in init.
     */
    private var mainProcess: Boolean = true

    /**
     * Holds the application context rather than the context passed in, so the singleton does not
     * keep a shorter-lived context such as an Activity.
     */
    private var appContext: Context? = null
    /**
     * Marked volatile so that a backend assigned by init on one thread is seen by accessors
     * running on other threads; it stays null until init runs.
     */
    @Volatile
    private var service: Settings? = null


    companion object {
        /**
         * The instance is created eagerly when the companion is initialised; the lint suppression
         * covers the Context it later stores in a static-held object.
         */
        @SuppressLint("StaticFieldLeak")
        private val instance = LuffyImpl()

        fun getInstance(): LuffyImpl {
            return instance
        }
    }

    private fun getService(): Settings? {
        return service
    }

    /**
     * Both arguments are force-unwrapped, so a null context or config throws NullPointerException
     * here, unlike the accessors. Calling init again replaces the backend with a new one built
     * from the new config.
     */
    override fun init(context: Context?, config: LuffyConfig?) {
        //以application context 为准
        appContext = context!!.applicationContext

        //这里标记一下当前是主进程还是子进程
        mainProcess = config!!.mainProcess

        // The mainProcess flag picks the backend type: true builds MainProcessSettings and false
        // builds SubProcessSettings, and both receive the original context and config.
        if (config.mainProcess) {
            //主进程
            service = MainProcessSettings(context, config)

            LuffyLogger.d(TAG, "do sdk init on main process")
        } else {
            //子进程
            service = SubProcessSettings(context, config)

            LuffyLogger.w(TAG, "do sdk init on sub process")
        }
    }

    /**
     * Uses a safe call only, so before init this does nothing and logs nothing.
     */
    override fun update() {
        service?.update()
    }

    /**
     * The early null check logs which operation and repository were asked for, then returns a new
     * empty HashMap.
     */
    override fun getAll(repo: String): Map<String, Any> {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "getAll", "repo: $repo")
            return HashMap<String, Any>()
        }

        return try {
            // If the backend yields null, the cast to a non-null Map throws, and the catch below
            // turns that into an empty map as well.
            getService()?.getAll(repo) as Map<String, Any>
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            HashMap<String, Any>()
        }
    }

    /**
     * Shared getter pattern: service is read twice, once for the check and once for the call, so
     * "?: defValue" also covers a null backend at the second read and a null result from the
     * backend. Catching Throwable includes Errors, so even those come back as defValue.
     */
    override fun getString(repo: String, key: String, defValue: String?): String? {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "getString", "$repo+$key")
            return defValue
        }

        return try {
            getService()?.getString(repo, key, defValue) ?: defValue
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            defValue
        }
    }

    /**
     * Same pattern as getString; for example, with no backend getInt("r", "k", 5) logs "r+k" and
     * returns 5.
     */
    override fun getInt(repo: String, key: String, defValue: Int): Int {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "getInt", "$repo+$key")
            return defValue
        }

        return try {
            getService()?.getInt(repo, key, defValue) ?: defValue
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            defValue
        }
    }

    override fun getLong(repo: String, key: String, defValue: Long): Long {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "getLong", "$repo+$key")
            return defValue
        }
        return try {
            getService()?.getLong(repo, key, defValue) ?: defValue
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            defValue
        }
    }

    override fun getFloat(repo: String, key: String, defValue: Float): Float {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "getFloat", "$repo+$key")
            return defValue
        }
        return try {
            getService()?.getFloat(repo, key, defValue) ?: defValue
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            defValue
        }
    }

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "getBoolean", "$repo+$key")
            return defValue
        }
        return try {
            getService()?.getBoolean(repo, key, defValue) ?: defValue
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            defValue
        }
    }

    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "getBytes", "$repo+$key")
            return defValue
        }
        return try {
            getService()?.getBytes(repo, key, defValue) ?: defValue
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            defValue
        }
    }

    /**
     * The default set is returned as the same object the caller passed in, not as a copy.
     */
    override fun getStringSet(repo: String, key: String, defValues: Set<String>): Set<String> {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "getStringSet", "$repo+$key")
            return defValues
        }

        return try {
            getService()?.getStringSet(repo, key, defValues) ?: defValues
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            defValues
        }
    }


    /**
     * Writers follow one pattern: with no backend they log and return, and with a backend any
     * Throwable is logged and ignored, so the caller cannot tell whether the write happened.
     */
    override fun putString(repo: String, key: String, value: String?) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "putString", "$repo+$key")
            return
        }
        try {
            getService()?.putString(repo, key, value)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    override fun putInt(repo: String, key: String, value: Int) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "putInt", "$repo+$key")
            return
        }

        try {
            getService()?.putInt(repo, key, value)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    override fun putLong(repo: String, key: String, value: Long) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "putLong", "$repo+$key")
            return
        }

        try {
            getService()?.putLong(repo, key, value)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "putFloat", "$repo+$key")
            return
        }

        try {
            getService()?.putFloat(repo, key, value)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "putBoolean", "$repo+$key")
            return
        }

        try {
            getService()?.putBoolean(repo, key, value)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "putBytes", "$repo+$key")
            return
        }

        try {
            getService()?.putBytes(repo, key, value)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    /**
     * key and values are nullable here, unlike the other writers, and are passed to the backend
     * unchanged.
     */
    override fun putStringSet(repo: String, key: String?, values: Set<String>?) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "putStringSet", "$repo+$key")
            return
        }

        try {
            getService()?.putStringSet(repo, key, values)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    override fun remove(repo: String, key: String) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "remove", "$repo+$key")
            return
        }

        try {
            getService()?.remove(repo, key)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    /**
     * Reports false both when the key is absent and when the lookup could not be made at all.
     */
    override fun contains(repo: String, key: String): Boolean {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "contains", "$repo+$key")
            return false
        }

        return try {
            getService()?.contains(repo, key) ?: false
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
            false
        }
    }

    /**
     * Unlike its neighbours, there is no separate null check, so with no backend the safe call
     * skips the clear without logging.
     */
    override fun clear(repo: String) {
        try {
            getService()?.clear(repo)
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    /**
     * The listener, which may be null, is wrapped together with onlyRepoPath before registration;
     * the log line names only the operation, not the key.
     */
    override fun addRemoteUpdateListener(key: String, listener: RemoteUpdateListener?, onlyRepoPath: Boolean) {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "addRemoteUpdateListener")
            return
        }

        try {
            getService()?.addRemoteUpdateListener(key, RemoteUpdateListenerWrapper(listener, onlyRepoPath))
        } catch (t: Throwable) {
            LuffyLogger.e(TAG, t.toString())
        }
    }

    /**
     * Reads the key from the remote-config repository with "" as the default. A null or empty
     * string gives an empty JSONObject, and text that is not a JSON object, for example "[1]",
     * makes the constructor throw, so the catch also returns an empty object.
     */
    override fun optJsonObject(key: String): JSONObject {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "optJsonObject")
            return JSONObject()
        }

        return try {
            val s = getService()?.getString("_gsdk_remote_config_repo", key, "")
            if (s.isNullOrEmpty()) {
                JSONObject()
            } else {
                JSONObject(s)
            }
        } catch (e: Throwable) {
            LuffyLogger.e(TAG, e.toString())
            JSONObject()
        }
    }

    /**
     * Mirrors optJsonObject: "[1,2]" parses to a two-element array, while "{}" or malformed text
     * throws and yields an empty JSONArray.
     */
    override fun optJsonArray(key: String): JSONArray {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "optJsonArray")
            return JSONArray()
        }

        return try {
            val s = getService()?.getString("_gsdk_remote_config_repo", key, "")
            if (s.isNullOrEmpty()) {
                JSONArray()
            } else {
                JSONArray(s)
            }
        } catch (e: Throwable) {
            LuffyLogger.e(TAG, e.toString())
            JSONArray()
        }
    }

    /**
     * Because "" is passed as the backend default, fallback is used only when the backend returns
     * null or throws, or when there is no backend.
     */
    override fun optString(key: String, fallback: String): String {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "optString")
            return fallback
        }

        return try {
            getService()?.getString("_gsdk_remote_config_repo", key, "") ?: fallback
        } catch (e: Throwable) {
            LuffyLogger.e(TAG, e.toString())
            fallback
        }
    }

    /**
     * ValueParser returns null when it cannot produce a Boolean from the string, and "?:" then
     * substitutes fallback.
     */
    override fun optBoolean(key: String, fallback: Boolean): Boolean {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "optBoolean")
            return fallback
        }

        return try {
            val string = getService()?.getString("_gsdk_remote_config_repo", key, "")
            ValueParser.toBoolean(string) ?: fallback
        } catch (e: Throwable) {
            LuffyLogger.e(TAG, e.toString())
            fallback
        }
    }

    override fun optDouble(key: String, fallback: Double): Double {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "optDouble")
            return fallback
        }
        return try {
            val string = getService()?.getString("_gsdk_remote_config_repo", key, "")
            ValueParser.toDouble(string) ?: fallback
        } catch (e: Throwable) {
            LuffyLogger.e(TAG, e.toString())
            fallback
        }
    }

    /**
     * Same flow, with a null result from ValueParser.toInteger replaced by fallback.
     */
    override fun optInt(key: String, fallback: Int): Int {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "optInt")
            return fallback
        }

        return try {
            val string = getService()?.getString("_gsdk_remote_config_repo", key, "")
            ValueParser.toInteger(string) ?: fallback
        } catch (e: Throwable) {
            LuffyLogger.e(TAG, e.toString())
            fallback
        }
    }

    /**
     * Same flow, with a null result from ValueParser.toLong replaced by fallback.
     */
    override fun optLong(key: String, fallback: Long): Long {
        if (getService() == null) {
            LuffyLogger.e(TAG, "service died or null", "optLong")
            return fallback
        }

        return try {
            val string = getService()?.getString("_gsdk_remote_config_repo", key, "")
            ValueParser.toLong(string) ?: fallback
        } catch (e: Throwable) {
            LuffyLogger.e(TAG, e.toString())
            fallback
        }
    }
}
