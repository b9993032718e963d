/*
 * Reads and deletes history accounts through the database service's user-info DAO. Each operation
 * runs on an executor taken from the core internal service, and the ICallback is answered on that
 * executor's thread.
 */
package gsdk.impl.account.toutiao

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.UserInfoData

/** The history accounts in the store in force, read and changed on a background thread. */
class UserInfoRepository {

    private fun run(block: () -> Unit) {
        // Throws a NullPointerException on the caller's thread, before any work is queued, if the
        // core internal service is missing.
        ModuleManager.getService(ICoreInternalService::class.java)!!.getExecutor(1).execute(block)
    }

    private fun dao() = ModuleManager.getService(IDatabaseService::class.java)!!.userInfoDao

    /** The accounts, the latest login first. */
    fun queryUserInfoList(callback: ICallback<List<UserInfoData>>) = run {
        val list = try {
            // Null entries are dropped. A null list or any exception during the query both end in
            // onFailed(null).
            dao().historyAccountByThread?.filterNotNull()
        } catch (e: Exception) {
            null
        }
        if (list == null) callback.onFailed(null) else callback.onSuccess(list)
    }

    fun delete(userInfoData: UserInfoData, callback: ICallback<Boolean>) = run {
        // Success means at least one row was deleted; zero rows gives onFailed(false).
        if (dao().deleteAccount(userInfoData) > 0) callback.onSuccess(true) else callback.onFailed(false)
    }
}
