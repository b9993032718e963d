/*
 * Installs split APK code into the current process through SplitCompat when that library is
 * present.
 */
package com.bytedance.ttgame.module.screenrecord.aab

import android.content.Context

import com.bytedance.ttgame.module.screenrecord.Util

/**
 * The module's services and activities run in their own processes. When the game is installed
 * from an app bundle with Play's split support, a new process must install the split APKs before
 * it uses their code; without that library there is nothing to install.
 */
object AabUtil {
    private const val SPLIT_COMPAT = "com.google.android.play.core.splitcompat.SplitCompat"

    @JvmStatic
    fun checkInject(context: Context) {
        // Looked up by reflection so that the module runs without the library; a missing class
        // returns quietly.
        val splitCompat = try {
            Class.forName(SPLIT_COMPAT)
        } catch (e: ClassNotFoundException) {
            return
        }
        try {
            // install is static, so it is invoked with a null receiver, and any failure is logged
            // instead of thrown.
            splitCompat.getMethod("install", Context::class.java).invoke(null, context)
        } catch (e: Throwable) {
            Util.errorLog("split install failed in ${context.packageName}", e)
        }
    }
}
