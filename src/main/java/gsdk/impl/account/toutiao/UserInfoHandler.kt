/*
 * Writes a user's info row on the calling thread, through the database service's user-info DAO.
 */
package gsdk.impl.account.toutiao

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.UserInfoData

/** Keeps a logged-in account in the history, replacing its earlier row. */
class UserInfoHandler {
    fun handle(userInfoData: UserInfoData) {
        // The !! throws a NullPointerException when no database service is registered.
        ModuleManager.getService(IDatabaseService::class.java)!!.userInfoDao.insertUserInfo(userInfoData)
    }
}
