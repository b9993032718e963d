/*
 * Keeps saved user accounts in a Luffy EntityDaoImpl table and mirrors inserts and deletes into a
 * second DAO from IUserInfoService unless a cached write-only flag is true. Account history is
 * read only from the Luffy table, sorted with orderBy("loginTime", true). Mirror writes run inline
 * off the main thread and are queued on an ICoreInternalService executor on it. deleteAccount
 * returns only the Luffy delete count; the mirror result is logged but not returned.
 */
package gsdk.impl.account.DEFAULT

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.ttgame.channel.utils.LoginLogger
import com.bytedance.ttgame.library.luffy.db.EntityDaoImpl
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.database.api.IUserInfoService
import com.bytedance.ttgame.module.database.api.UserInfoDao
import com.bytedance.ttgame.module.database.api.UserInfoData

class UserInfoDaoImpl : UserInfoDao {

    companion object {
        private const val TAG = "UserInfoDaoLuffyImpl"
        /**
         * Cache key read on every insert and delete; a missing cache service or key counts as
         * false, so mirror writes are on by default.
         */
        private const val LUFFY_LOCAL_USER_INFO_WRITE_ONLY_FLAG = "gsdk_user_info_write_only_luffy_local"
        private const val GSDK_USER_INFO = "gsdk_user_info"
        private const val GSDK_CACHE_REPO = "gsdk_cache_repo"
    }

    internal var luffyTable: EntityDaoImpl<UserInfoData> = EntityDaoImpl(UserInfoData::class.java)

    override fun deleteAccount(userInfoData: UserInfoData?): Int {
        LoginLogger.d(GSDK_USER_INFO,"start $TAG deleteAccount:$userInfoData")

        // A null record skips both deletes, so the method returns 0.
        var luffyDeleteResult = 0
        if (userInfoData != null) {
            //1、删除Luffy数据库
            luffyDeleteResult = luffyTable.delete(userInfoData)

            //2、删除db
            val writeOnlyLuffy  = ModuleManager.getService(ICacheService::class.java)
                ?.getBoolean(GSDK_CACHE_REPO, LUFFY_LOCAL_USER_INFO_WRITE_ONLY_FLAG, false) ?: false
            LoginLogger.d(GSDK_USER_INFO,"writeOnlyLuffy value:${writeOnlyLuffy}")
            if (!writeOnlyLuffy) {
                var dbDeleteResult = 0
                // 非主线程直接写数据库
                if (!isMainThread()) {
                    // If the service or its DAO is missing, the count falls back to 0 and only the
                    // Luffy delete has taken effect.
                    dbDeleteResult = ModuleManager.getService(IUserInfoService::class.java)?.getDBDaoImpl()?.deleteAccount(userInfoData) ?: 0
                    LoginLogger.d(GSDK_USER_INFO,"dbDeleteResult:$dbDeleteResult")
                } else {
                    // 主线程上需要异步写入
                    ModuleManager.getService(ICoreInternalService::class.java)?.getExecutor(1)?.execute {
                        dbDeleteResult = ModuleManager.getService(IUserInfoService::class.java)?.getDBDaoImpl()?.deleteAccount(userInfoData) ?: 0
                        LoginLogger.d(GSDK_USER_INFO,"dbDeleteResult:$dbDeleteResult")
                    }
                }
            }
        }
        LoginLogger.d(GSDK_USER_INFO,"luffyDeleteResult:$luffyDeleteResult")
        return luffyDeleteResult
    }

    /**
     * 先写入 Luffy，未开启仅写 Luffy 时再写入 db
     */
    override fun insertUserInfo(userInfo: UserInfoData?) {
        LoginLogger.d(GSDK_USER_INFO,"start $TAG insertUserInfo:$userInfo")
        val writeOnlyLuffy  = ModuleManager.getService(ICacheService::class.java)
            ?.getBoolean(GSDK_CACHE_REPO, LUFFY_LOCAL_USER_INFO_WRITE_ONLY_FLAG, false) ?: false
        LoginLogger.d(GSDK_USER_INFO,"writeOnlyLuffy value:${writeOnlyLuffy}")
        // Unlike deleteAccount, the flag is read and logged even when the record is null.
        if (userInfo == null) {
            return
        }

        //1、写Luffy数据库
        luffyTable.insert(userInfo)

        //2、写db
        if (!writeOnlyLuffy) {
            LoginLogger.d(GSDK_USER_INFO,"$TAG insert db")
            // 非主线程直接写数据库
            if (!isMainThread()) {
                ModuleManager.getService(IUserInfoService::class.java)?.getDBDaoImpl()?.insertUserInfo(userInfo)
            } else {
                // 主线程上需要异步写入
                ModuleManager.getService(ICoreInternalService::class.java)?.getExecutor(1)?.execute {
                    ModuleManager.getService(IUserInfoService::class.java)?.getDBDaoImpl()?.insertUserInfo(userInfo)
                }
            }
        }
    }

    // 按登录时间排序
    override fun getHistoryAccount(): LiveData<List<UserInfoData?>?> {
        LoginLogger.d(GSDK_USER_INFO,"start $TAG getHistoryAccount")
        val list = luffyTable.selectAll().orderBy("loginTime", true).values()?.toMutableList()
        val mData = MutableLiveData<List<UserInfoData?>?>()
        // LiveData allows setValue only on the main thread, so other threads use postValue. A
        // posted value is applied later on the main thread, so reading value right after this
        // returns off the main thread can still give null.
        if (isMainThread()) {
            mData.value = list
        } else {
            mData.postValue(list)
        }
        return mData
    }

    /**
     * Runs the same sorted query as getHistoryAccount on the caller's thread and returns the rows
     * directly, or null if values() gives null.
     */
    override fun getHistoryAccountByThread(): MutableList<UserInfoData?>? {
        LoginLogger.d(GSDK_USER_INFO,"start $TAG getHistoryAccountByThread")
        return luffyTable.selectAll().orderBy("loginTime", true).values()?.toMutableList()
    }

    private fun isMainThread():Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

}
