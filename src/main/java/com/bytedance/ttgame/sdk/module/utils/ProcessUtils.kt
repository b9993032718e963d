/*
 * Finds the current process name once and answers whether this is the package's main process.
 */
package com.bytedance.ttgame.sdk.module.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtils {
    @Volatile
    private var processName: String? = null

    @JvmStatic
    fun getProcessName(context: Context?): String? {
        // Only a non-null name is cached, so a failed lookup is tried again on the next call.
        processName?.let { return it }
        // From API 28 the name comes straight from Application; before that it is searched among
        // the running processes by pid.
        val name = if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()
        } else {
            (context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        processName = name
        return name
    }

    /** The main process is the one named after the package; an unknown name counts as main. */
    @JvmStatic
    fun isInMainProcess(context: Context?): Boolean {
        val name = getProcessName(context)
        // With a null context and a known name the result is false, since there is no package name
        // to match.
        return name.isNullOrEmpty() || name == context?.packageName
    }
}
