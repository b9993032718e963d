/*
 * Declares the module API that supplies the fusion-user DAO from either the database or the luffy
 * store. It also holds the setting keys and the queries, such as no-DB and migration success, that
 * decide which store is used.
 */
package com.bytedance.ttgame.module.database.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import org.json.JSONObject

/**
 * Both DAO getters are nullable, so callers must handle the case where a store is unavailable.
 */
interface IFusionUserInfoService : IModuleApi {

    companion object{
        const val GSDK_FUSION_USER_NO_DB_SETTINGS = "gsdk_fusion_user_no_db"
        const val GSDK_FUSION_WRITE_ONLY_SETTINGS = "gsdk_fusion_user_write_only_luffy"

        /**
         * Migration keys are kept apart from the switch keys above; each switch key has a
         * counterpart with a _local suffix.
         */
        const val GSDK_FUSION_USER_MIGRATE_SUCCESS = "gsdk_fusion_user_migrate_success"
        const val GSDK_FUSION_USER_MIGRATION_TIME = "gsdk_fusion_user_migration_time"
        const val GSDK_FUSION_USER_NO_DB_LOCAL = "gsdk_fusion_user_no_db_local"
        const val GSDK_FUSION_WRITE_ONLY_LUFFY_LOCAL = "gsdk_fusion_user_write_only_luffy_local"
    }

    /**
     * 获取DBdao
     */
    fun getDBDaoImpl(): FusionUserInfoDao?

    /**
     * 获取luffy dao
     */
    fun getLuffyDaoImpl(): FusionUserInfoDao?

    fun getMigrateDefaultValue(): Boolean

    /**
     * 初始化所有数据迁移相关配置
     */
    fun initDataStorageSettings(gsdkDataStorage: JSONObject?)

    fun isMigratedSuccess(): Boolean

    /**
     * 是否不走DB
     */
    fun isNoDB(): Boolean

}
