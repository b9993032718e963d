/*
 * Supplies region and language: the region is the default locale's country, and the language comes
 * from the registered ICoreInternalService.
 */
package gsdk.impl.push.DEFAULT

import com.bytedance.push.interfaze.b
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import java.util.Locale

class I18nCommonParams : b {
    override fun getAppRegion(): String? {
        return Locale.getDefault().country
    }

    override fun getAppLanguage(): String? {
        // The !! throws NullPointerException if ICoreInternalService is not registered with
        // ModuleManager.
        return ModuleManager.getService(ICoreInternalService::class.java)!!
            .getCurrentLanguage()
    }

}
