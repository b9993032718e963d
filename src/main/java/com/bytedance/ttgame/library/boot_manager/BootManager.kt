/*
 * Singleton that builds the registered BootTask classes for this process and runs each once, when
 * a fired trigger matches its mask and its dependencies are done. init must follow every
 * registerTask, and onTrigger then drives runReady. Shared state sits under the instance lock,
 * while tasks run outside it.
 */
package com.bytedance.ttgame.library.boot_manager

import com.bytedance.ttgame.core.scheduler.SchedulerService
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils
import timber.log.Timber

/**
 * Runs the boot tasks that the start registered, each on its trigger (see BootTask). Triggers
 * are remembered, so a task whose dependencies finish later still runs.
 */
class BootManager private constructor() {

    private val registered = LinkedHashSet<Class<out BootTask>>()
    private val tasks = ArrayList<BootTask>()
    /**
     * Names of finished tasks, failed ones included; started keeps a task from being picked twice.
     */
    private val done = HashSet<String>()
    private val started = HashSet<String>()
    private var fired = 0

    @Synchronized
    fun registerTask(task: Class<out BootTask>) {
        registered.add(task)
    }

    /**
     * Creates the tasks that run in this process.
     */
    fun init(context: SubModuleContext) {
        val processName = ProcessUtils.getProcessName(context.appContext)
        val isMain = ProcessUtils.isInMainProcess(context.appContext)
        synchronized(this) {
            for (cls in registered) {
                // Each registered class needs a public constructor that takes a SubModuleContext,
                // or init throws.
                val task = cls.getConstructor(SubModuleContext::class.java).newInstance(context)
                // A sub process keeps a task only if its name ends with ":" and a listed suffix,
                // e.g. "app:push" for "push".
                if (isMain || task.subProcesses().any { processName?.endsWith(":$it") == true }) {
                    tasks.add(task)
                }
            }
        }
    }

    fun onTrigger(trigger: Int) {
        // Bits accumulate, e.g. firing 1 then 2 leaves 3.
        synchronized(this) { fired = fired or trigger }
        runReady()
    }

    private fun runReady() {
        while (true) {
            val next = synchronized(this) {
                tasks.firstOrNull { task ->
                    val name = task.javaClass.name
                    // A dependency that no kept task has counts as met.
                    name !in started && (task.triggerMask() and fired) != 0 &&
                        task.dependencies().all { it in done || tasks.none { t -> t.javaClass.name == it } }
                }?.also { started.add(it.javaClass.name) }
            } ?: return
            if (next.runOn() == 0) {
                run(next)
            } else {
                // A background task calls runReady after it finishes, releasing tasks that waited
                // on it.
                SchedulerService.getInstance().getExecutor(1).execute { run(next); runReady() }
            }
        }
    }

    private fun run(task: BootTask) {
        try {
            task.init()
        } catch (t: Throwable) {
            Timber.tag(TAG).e(t, "boot task %s failed", task.javaClass.name)
        }
        // Marked done even when init threw, so its dependents still run.
        synchronized(this) { done.add(task.javaClass.name) }
    }

    companion object {
        private const val TAG = "gsdk_boot"
        private val instance = BootManager()

        @JvmStatic
        fun getInstance(): BootManager = instance
    }
}
