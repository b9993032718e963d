/*
 * Chooses between the fusion user database and the local store and records the switches for that
 * choice. initDataStorageSettings copies two flags from the given storage settings into the cache
 * service under CACHE_REPO, and isNoDB and isMigratedSuccess read flags back from there; the DAO
 * getters return the database DAO or a local one.
 */
package gsdk.impl.account.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.database.GsdkDatabase
import com.bytedance.ttgame.module.database.api.FusionUserInfoDao
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService.Companion.GSDK_FUSION_USER_MIGRATE_SUCCESS
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService.Companion.GSDK_FUSION_USER_NO_DB_LOCAL
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService.Companion.GSDK_FUSION_USER_NO_DB_SETTINGS
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService.Companion.GSDK_FUSION_WRITE_ONLY_LUFFY_LOCAL
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService.Companion.GSDK_FUSION_WRITE_ONLY_SETTINGS
import gsdk.impl.account.DEFAULT.UserInfoService.Companion.CACHE_REPO
import org.json.JSONObject

/** As UserInfoService, for the fusion user table and its own keys. */
class FusionUserInfoService : IFusionUserInfoService {

    /**
     * Created on first access and then shared by every caller of getLuffyDaoImpl.
     */
    private val luffyDao by lazy { FusionUserInfoDaoImpl() }

    private fun cache() = ModuleManager.getService(ICacheService::class.java)

    override fun getDBDaoImpl(): FusionUserInfoDao = GsdkDatabase.fusionUserInfoDao

    override fun getLuffyDaoImpl(): FusionUserInfoDao = luffyDao

    override fun getMigrateDefaultValue(): Boolean = true

    override fun initDataStorageSettings(gsdkDataStorage: JSONObject?) {
        val settings = gsdkDataStorage ?: JSONObject()
        // Example: a null settings object stores true for the no-database flag and false for the
        // write-only flag.
        cache()?.putBoolean(CACHE_REPO, GSDK_FUSION_USER_NO_DB_LOCAL,
            settings.optBoolean(GSDK_FUSION_USER_NO_DB_SETTINGS, getMigrateDefaultValue()))
        cache()?.putBoolean(CACHE_REPO, GSDK_FUSION_WRITE_ONLY_LUFFY_LOCAL,
            settings.optBoolean(GSDK_FUSION_WRITE_ONLY_SETTINGS, false))
    }

    /**
     * With no cache service, migration counts as not done.
     */
    override fun isMigratedSuccess(): Boolean =
        cache()?.getBoolean(CACHE_REPO, GSDK_FUSION_USER_MIGRATE_SUCCESS, false) ?: false

    override fun isNoDB(): Boolean =
        cache()?.getBoolean(CACHE_REPO, GSDK_FUSION_USER_NO_DB_LOCAL, getMigrateDefaultValue()) ?: getMigrateDefaultValue()
}
