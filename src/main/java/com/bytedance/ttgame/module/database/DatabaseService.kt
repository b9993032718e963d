/*
 * Each getter asks the matching luffy service first and falls back to the shared GsdkDatabase DAO.
 * Handing out a database DAO sets a flag that the matching hasCreate method reads. Once set, a
 * flag never goes back to false.
 */
package com.bytedance.ttgame.module.database

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.database.api.FusionUserInfoDao
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService
import com.bytedance.ttgame.module.database.api.IUserInfoService
import com.bytedance.ttgame.module.database.api.UserInfoDao

/**
 * Hands out the account stores in force: the luffy DAOs (which copy to the database) when the
 * data storage settings say "no DB", else the database DAOs, which then count as created, so a
 * migration running at the same time gives up (DataMigrationManager).
 */
class DatabaseService : IDatabaseService {

    /**
     * Volatile so that a thread checking hasCreateUserDao sees the flag as soon as another thread
     * has received the database DAO.
     */
    @Volatile
    private var userDaoCreated = false

    @Volatile
    private var fusionUserDaoCreated = false

    override fun getUserInfoDao(): UserInfoDao {
        val userInfoService = ModuleManager.getService(IUserInfoService::class.java)
        // A missing service, isNoDB returning false, or a null luffy DAO on the next line all lead
        // to the database DAO. For example, with no IUserInfoService registered the call returns
        // GsdkDatabase.userInfoDao and sets userDaoCreated.
        if (userInfoService?.isNoDB() == true) {
            userInfoService.getLuffyDaoImpl()?.let { return it }
        }
        userDaoCreated = true
        return GsdkDatabase.userInfoDao
    }

    override fun getFusionUserInfoDao(): FusionUserInfoDao {
        val fusionUserInfoService = ModuleManager.getService(IFusionUserInfoService::class.java)
        if (fusionUserInfoService?.isNoDB() == true) {
            fusionUserInfoService.getLuffyDaoImpl()?.let { return it }
        }
        fusionUserDaoCreated = true
        return GsdkDatabase.fusionUserInfoDao
    }

    override fun hasCreateUserDao(): Boolean = userDaoCreated

    override fun hasCreateFusionUserDao(): Boolean = fusionUserDaoCreated
}
