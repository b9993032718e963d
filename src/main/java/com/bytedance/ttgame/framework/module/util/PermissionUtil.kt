/*
 * Runtime permission check through ContextCompat. hasPermissions is true only if every permission
 * is granted, and true for an empty array, since all holds vacuously.
 */
package com.bytedance.ttgame.framework.module.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Runtime permission checks of the modules. */
object PermissionUtil {

    /** True when the app holds every one of the permissions. */
    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
