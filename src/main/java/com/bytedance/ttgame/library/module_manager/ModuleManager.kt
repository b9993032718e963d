/*
 * Keeps one service object per interface class in a concurrent map, plus the app context and a
 * debug flag; a lookup before registration answers null.
 */
package com.bytedance.ttgame.library.module_manager

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's service registry. The start registers each module's service under its interface;
 * callers look it up with getService, which gives null for a service that is not registered.
 */
object ModuleManager {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** Callers read it both as a property and as getAppContext(). */
    @get:JvmName("appContextValue")
    @set:JvmName("setAppContextValue")
    var appContext: Context? = null

    @Volatile
    private var debug: Boolean = false

    /**
     * The property's accessors carry their own JVM names because its default getter would clash
     * with this method's getAppContext() signature.
     */
    fun getAppContext(): Context? = appContext

    fun <T> registerService(api: Class<T>, service: T) {
        // A second registration under the same interface replaces the first.
        services[api] = service as Any
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(api: Class<T>): T? = services[api] as T?

    fun getServices(): Map<Class<*>, Any> = HashMap(services)

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }
}
