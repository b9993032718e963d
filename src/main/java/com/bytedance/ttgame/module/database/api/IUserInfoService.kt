/*
 * Declares the module API that supplies the user-info DAO from either the database or the luffy
 * store. It also holds the setting keys and the queries that decide which store is used and
 * whether migration has completed.
 */
package com.bytedance.ttgame.module.database.api

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import org.json.JSONObject

/**
 * Unlike IFusionUserInfoService, initialization here receives a Context along with the optional
 * JSON settings. Both DAO getters are nullable.
 */
interface IUserInfoService: IModuleApi  {

    companion object{
        // No Use DB if true
        const val GSDK_USER_INFO_NO_DB_SETTINGS = "gsdk_user_info_no_db"
        /**
         * This key is the one switch here with no _local counterpart below.
         */
        const val GSDK_ONLY_LUFFY_TO_DB = "gsdk_only_luffy_db"
        const val GSDK_USER_INFO_WRITE_ONLY_LUFFY = "gsdk_user_info_write_only_luffy"


        const val GSDK_USER_INFO_MIGRATE_SUCCESS = "gsdk_user_info_migrate_success"

        const val GSDK_USER_INFO_MIGRATION_TIME = "gsdk_user_info_migration_time"

        const val GSDK_USER_INFO_NO_DB_LOCAL = "gsdk_user_info_no_db_local"
        const val GSDK_USER_INFO_WRITE_ONLY_LUFFY_LOCAL = "gsdk_user_info_write_only_luffy_local"
    }

    /**
     * 获取DBdao
     */
    fun getDBDaoImpl(): UserInfoDao?

    /**
     * 获取luffy dao
     */
    fun getLuffyDaoImpl(): UserInfoDao?

    fun getMigrateDefaultValue(): Boolean

    /**
     * 初始化所有数据迁移相关配置
     */
    fun initDataStorageSettings(app: Context, gsdkDataStorage: JSONObject?)

    fun isMigratedSuccess(): Boolean

    /**
     * 是否不走DB
     */
    fun isNoDB(): Boolean
}
