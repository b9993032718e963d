/*
 * Picks the package name for the rating's store intent. It checks the build flavor first, then
 * asks the package manager whether the store package is installed.
 */
package gsdk.impl.rating.DEFAULT

import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.library.module_manager.ModuleManager

/**
 * The store that the rating's store page opens in.
 */
object MarketUtil {
    private const val GOOGLE_PLAY = "com.android.vending"

    /**
     * Google Play in the international build when it is installed; otherwise "", which leaves the
     * choice to whichever store handles market: links.
     */
    @JvmStatic
    fun getMarketPackage(): String {
        // With no app context nothing can be asked, so the answer is "", the same as the other
        // fallbacks.
        val context = ModuleManager.getAppContext() ?: return ""
        if (!isI18nFlavor()) return ""
        return try {
            // getPackageInfo throws when the package isn't installed; any exception here counts as
            // not installed.
            context.packageManager.getPackageInfo(GOOGLE_PLAY, 0)
            GOOGLE_PLAY
        } catch (e: Exception) {
            ""
        }
    }
}
