/*
 * Both getters ask the package manager for this app's own PackageInfo. A NameNotFoundException
 * becomes the fallback value instead of escaping.
 */
package gsdk.impl.upgrade.DEFAULT

import android.content.Context
import android.content.pm.PackageManager

/** The app's own version, as the upgrade checks send it: code 0 and name "" when unknown. */
object DeviceInfoUtil {

    /** The app's version code. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getIntInfo(context: Context): Int =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }

    /** The app's version name. */
    @JvmStatic
    fun getStringInfo(context: Context): String =
        try {
            // versionName may be null in PackageInfo, and that also becomes "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
}
