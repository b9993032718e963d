/*
 * Stores and reads fusion user records through a Luffy EntityDaoImpl table, and mirrors each
 * insert into a second DAO from IFusionUserInfoService unless a cached write-only flag is true.
 * Both read methods query only the Luffy table. When insert is called on the main thread, the
 * mirror write is queued on an executor from ICoreInternalService; on any other thread it runs
 * inline. The flag is read again from ICacheService on every insert, so changing it affects only
 * later inserts.
 */
package gsdk.impl.account.DEFAULT

import android.os.Looper
import com.bytedance.ttgame.channel.utils.LoginLogger
import com.bytedance.ttgame.library.luffy.db.EntityDaoImpl
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.database.api.FusionUserInfoDao
import com.bytedance.ttgame.module.database.api.FusionUserInfoData
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService

/**
 * 融合用户信息的 Luffy 实现
 */
class FusionUserInfoDaoImpl: FusionUserInfoDao {

    companion object {
        private const val TAG = "FusionUserInfoDaoLuffyImpl"
        /**
         * Cache key read by insert; a missing cache service or key counts as false, so by default
         * the mirror write happens.
         */
        private const val LUFFY_LOCAL_FUSION_USER_WRITE_ONLY_FLAG = "gsdk_fusion_user_write_only_luffy_local"
        private const val GSDK_CACHE_REPO = "gsdk_cache_repo"
        private const val GSDK_FUSION_USER = "gsdk_fusion_user"
    }

    internal var luffyTable: EntityDaoImpl<FusionUserInfoData> = EntityDaoImpl(FusionUserInfoData::class.java)

    override fun getFusionUserInfo(channelUserId: String?): List<FusionUserInfoData?>? {
        LoginLogger.d(GSDK_FUSION_USER,"start $TAG getFusionUserInfo:$channelUserId")
        val where = HashMap<String, Any?>()
        where["channelUserId"] = channelUserId ?: ""
        val result = luffyTable.selectAll().where(where).values()
        LoginLogger.d(GSDK_FUSION_USER,"end $TAG getFusionUserInfo")
        return result
    }

    override fun insert(fusionUserInfoData: FusionUserInfoData?) {
        LoginLogger.d(GSDK_FUSION_USER,"$TAG insert")
        // The flag is read and logged before the null check, so it is logged even for a null
        // record.
        val writeOnlyLuffy = ModuleManager.getService(ICacheService::class.java)
            ?.getBoolean(GSDK_CACHE_REPO, LUFFY_LOCAL_FUSION_USER_WRITE_ONLY_FLAG, false) ?: false
        LoginLogger.d(GSDK_FUSION_USER,"writeOnlyLuffy value:${writeOnlyLuffy}")
        if (fusionUserInfoData == null) {
            return
        }

        //1、写Luffy
        luffyTable.insert(fusionUserInfoData)
        LoginLogger.d(GSDK_FUSION_USER,"$TAG insert luffy")

        //2、写db
        if (!writeOnlyLuffy) {
            LoginLogger.d(GSDK_FUSION_USER,"$TAG insert db")
            // 非主线程直接写数据库
            if (!isMainThread()) {
                ModuleManager.getService(IFusionUserInfoService::class.java)?.getDBDaoImpl()?.insert(fusionUserInfoData)
            } else {
                // 主线程上需要异步写入
                ModuleManager.getService(ICoreInternalService::class.java)?.getExecutor(1)?.execute {
                    ModuleManager.getService(IFusionUserInfoService::class.java)?.getDBDaoImpl()?.insert(fusionUserInfoData)
                }
            }
        }
    }

    override fun getAllFusionUserInfo():  MutableList<FusionUserInfoData?>? {
        // A null result from values() is returned as null; otherwise the rows are copied into a
        // new mutable list.
        return luffyTable.selectAll().values()?.toMutableList()
    }

    private fun isMainThread():Boolean {
        // A thread with no Looper gets null from myLooper(), so it counts as not the main thread.
        return Looper.getMainLooper() == Looper.myLooper()
    }

}
