/*
 * Base class of start-up steps, holding the module context that its subclass constructor gets. The
 * protected hooks say when and where a task runs, and the internal wrappers give BootManager the
 * mask and non-null lists.
 */
package com.bytedance.ttgame.library.boot_manager

/**
 * A module's start-up step. BootManager runs it once, on the first trigger whose bit is in
 * triggerOn(), after the tasks named in dependOns() ran. It runs in the main process, and also in
 * the sub processes whose name ends with one of subProcessOns().
 */
abstract class BootTask(@JvmField protected val moduleContext: SubModuleContext) {

    /** A bit mask of triggers: 1 start (the core is set up), 2 device id, 16 device and install ids. */
    protected open fun triggerOn(): Int = 1

    /** Class names of the tasks that must run first; a name no one registered does not wait. */
    protected open fun dependOns(): List<String>? = null

    /**
     * Suffixes after ":" in a sub process's name; null means the main process only.
     */
    protected open fun subProcessOns(): List<String>? = null

    /** 0 runs on the thread that fires the trigger; any other value on a background thread. */
    open fun runOn(): Int = 0

    abstract fun init()

    internal fun triggerMask(): Int = triggerOn()

    internal fun dependencies(): List<String> = dependOns() ?: emptyList()

    internal fun subProcesses(): List<String> = subProcessOns() ?: emptyList()
}
