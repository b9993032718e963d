/*
 * Runs the account module's start-up steps in a fixed order for a non-null context; a null context
 * does nothing.
 */
package gsdk.impl.account.toutiao

import android.content.Context
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi
import com.bytedance.ttgame.rocketapi.account.IAccountService

/** The account module's start (its boot task): the bsdk account layer, then the account service. */
object AccountInitializer {
    @JvmStatic
    fun init(context: Context?) {
        context ?: return
        // The internal account API's three setup calls run before IAccountService.init. If that
        // API is not registered they are skipped, but the account service still initializes.
        ModuleManager.getService(ITTAccountInternalApi::class.java)?.apply {
            initSpManager(context)
            initAuthService(context)
            initPlatformDebug(context)
        }
        ModuleManager.getService(IAccountService::class.java)?.init(context)
        // Runs last, after both services have had their turn.
        MultiVisitorManager.compatOldVersionVisitor()
    }
}
