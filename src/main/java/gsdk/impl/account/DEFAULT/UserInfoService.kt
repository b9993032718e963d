/*
 * Turns the storage settings into cached flags, and later answers from those flags which user-info
 * store to use. initDataStorageSettings must run first. It writes the no-DB flag and the
 * write-only-luffy flag into the cache repo, and the only-luffy-to-DB flag when that setting is
 * true. isNoDB and isMigratedSuccess read these flags back from the same repo. The database DAO
 * comes from GsdkDatabase, while the luffy DAO is built here once.
 */
package gsdk.impl.account.DEFAULT

import android.content.Context
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.database.GsdkDatabase
import com.bytedance.ttgame.module.database.api.IUserInfoService
import com.bytedance.ttgame.module.database.api.IUserInfoService.Companion.GSDK_ONLY_LUFFY_TO_DB
import com.bytedance.ttgame.module.database.api.IUserInfoService.Companion.GSDK_USER_INFO_MIGRATE_SUCCESS
import com.bytedance.ttgame.module.database.api.IUserInfoService.Companion.GSDK_USER_INFO_NO_DB_LOCAL
import com.bytedance.ttgame.module.database.api.IUserInfoService.Companion.GSDK_USER_INFO_NO_DB_SETTINGS
import com.bytedance.ttgame.module.database.api.IUserInfoService.Companion.GSDK_USER_INFO_WRITE_ONLY_LUFFY
import com.bytedance.ttgame.module.database.api.IUserInfoService.Companion.GSDK_USER_INFO_WRITE_ONLY_LUFFY_LOCAL
import com.bytedance.ttgame.module.database.api.UserInfoDao
import org.json.JSONObject

/**
 * Where user info is kept: the settings (gsdk_data_storage) are copied into the cache repo at init,
 * and the flags are read from there. Without settings the luffy store is used.
 */
class UserInfoService : IUserInfoService {

    /**
     * Built on first access and then reused, so every caller gets the same luffy DAO.
     */
    private val luffyDao by lazy { UserInfoDaoImpl() }

    /**
     * Looked up again on each call. When no cache service is registered, each put is skipped and
     * each read falls back to its default.
     */
    private fun cache() = ModuleManager.getService(ICacheService::class.java)

    override fun getDBDaoImpl(): UserInfoDao = GsdkDatabase.userInfoDao

    override fun getLuffyDaoImpl(): UserInfoDao = luffyDao

    /** The "no DB" value when the settings do not give one. */
    override fun getMigrateDefaultValue(): Boolean = true

    override fun initDataStorageSettings(app: Context, gsdkDataStorage: JSONObject?) {
        // A null settings object is read like an empty one, so the no-DB flag is stored as true
        // and write-only-luffy as false.
        val settings = gsdkDataStorage ?: JSONObject()
        cache()?.putBoolean(CACHE_REPO, GSDK_USER_INFO_NO_DB_LOCAL,
            settings.optBoolean(GSDK_USER_INFO_NO_DB_SETTINGS, getMigrateDefaultValue()))
        cache()?.putBoolean(CACHE_REPO, GSDK_USER_INFO_WRITE_ONLY_LUFFY_LOCAL,
            settings.optBoolean(GSDK_USER_INFO_WRITE_ONLY_LUFFY, false))
        // Only a true value is ever written here. A false or missing setting leaves the repo's
        // existing entry untouched.
        if (settings.optBoolean(GSDK_ONLY_LUFFY_TO_DB, false)) {
            cache()?.putBoolean(CACHE_REPO, GSDK_ONLY_LUFFY_TO_DB, true)
        }
    }

    override fun isMigratedSuccess(): Boolean =
        cache()?.getBoolean(CACHE_REPO, GSDK_USER_INFO_MIGRATE_SUCCESS, false) ?: false

    /**
     * The default of true applies both when the key was never stored and when the cache service is
     * missing.
     */
    override fun isNoDB(): Boolean =
        cache()?.getBoolean(CACHE_REPO, GSDK_USER_INFO_NO_DB_LOCAL, getMigrateDefaultValue()) ?: getMigrateDefaultValue()

    companion object {
        const val CACHE_REPO = "gsdk_cache_repo"
    }
}
