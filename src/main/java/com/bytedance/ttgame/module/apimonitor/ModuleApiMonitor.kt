/*
 * Times module API calls per thread. Enter stores a start time under a key built from the kind,
 * the implementation, the method and the parameter strings. Exit removes that key and logs the
 * milliseconds since the start. Direct and proxy calls use the kinds "api" and "proxy", so an
 * enter of one kind never matches an exit of the other.
 */
package com.bytedance.ttgame.module.apimonitor

import timber.log.Timber

/**
 * Traces the calls into a module's public api: each enter and exit is logged with the module,
 * the implementation and the method, and an exit carries the time since the matching enter on the
 * same thread.
 */
class ModuleApiMonitor {

    /**
     * Each thread has its own map, so an exit on a thread other than the one that entered finds no
     * start.
     */
    private val enterTimes = ThreadLocal<HashMap<String, Long>>()

    fun onApiEnter(module: String, api: String, impl: String, method: String, params: Array<String>, returns: String) {
        enter("api", module, impl, method, params)
    }

    fun onApiExit(module: String, api: String, impl: String, method: String, params: Array<String>, returns: String) {
        exit("api", module, impl, method, params)
    }

    fun onProxyApiEnter(module: String, api: String, impl: String, method: String, params: Array<String>, returns: String) {
        enter("proxy", module, impl, method, params)
    }

    fun onProxyApiExit(module: String, api: String, impl: String, method: String, params: Array<String>, returns: String) {
        exit("proxy", module, impl, method, params)
    }

    /**
     * Module, api and returns are not part of the key, while overloads differ by their params:
     * impl "A", method "m" and params x, y give "api:A#m(x,y)".
     */
    private fun key(kind: String, impl: String, method: String, params: Array<String>) =
        "$kind:$impl#$method(${params.joinToString(",")})"

    private fun enter(kind: String, module: String, impl: String, method: String, params: Array<String>) {
        val times = enterTimes.get() ?: HashMap<String, Long>().also { enterTimes.set(it) }
        times[key(kind, impl, method, params)] = System.nanoTime()
        Timber.tag(TAG).v("enter [%s] %s.%s", module, impl, method)
    }

    private fun exit(kind: String, module: String, impl: String, method: String, params: Array<String>) {
        // The entry is removed, so a second exit for the same call finds nothing.
        val start = enterTimes.get()?.remove(key(kind, impl, method, params))
        // A start at 1_000_000_000 ns and an exit at 1_012_500_000 ns give 12 ms after integer
        // division; a missing start gives -1.
        val costMs = if (start == null) -1L else (System.nanoTime() - start) / 1_000_000
        Timber.tag(TAG).v("exit [%s] %s.%s cost=%dms", module, impl, method, costMs)
    }

    companion object {
        private const val TAG = "gsdk_api_monitor"
    }
}
