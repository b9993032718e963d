/*
 * Each call asks the package manager afresh about the app's own package; nothing is cached.
 */
package com.bytedance.ttgame.sdk.module.utils

import android.content.Context

/**
 * The app's own name and version from the package manager; a missing context or package gives
 * null or 0.
 */
object AppInfoUtil {
    @JvmStatic
    fun getAppName(context: Context?): String? =
        context?.applicationInfo?.loadLabel(context.packageManager)?.toString()

    @JvmStatic
    fun getAppVersionName(context: Context?): String? = try {
        context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getAppVersionCode(context: Context?): Int = try {
        // Flags 0 asks for no extra package data; the int versionCode is read, and a null package
        // info gives 0.
        context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionCode ?: 0
    } catch (e: Exception) {
        0
    }
}
