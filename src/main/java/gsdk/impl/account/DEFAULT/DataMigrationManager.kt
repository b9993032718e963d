/*
 * Moves stored account data into the luffy store once, then restores the most recent login from
 * whichever store now holds it. startMigrateData runs only in the main process and queues one task
 * on the core executor. That task migrates user_info first and fusion_userinfo second, because the
 * fusion step looks up its row by the userId of the userInfoData left by the first step. Both
 * steps read the service's isNoDB and migrated flags, then either load directly or copy every row,
 * re-checking whether the database DAO was created before and after each stage. Outcomes go to a
 * cache flag, analytics events and the two object fields, which updateLatestAccountInfo or
 * deleteAccounts then consume.
 */
package gsdk.impl.account.DEFAULT

import android.content.Context
import com.bytedance.ttgame.channel.account.AccountLoader
import com.bytedance.ttgame.channel.account.LatestLoginInfoManager
import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.channel.utils.AccountUtil
import com.bytedance.ttgame.channel.utils.LoginLogger
import com.bytedance.ttgame.framework.module.util.isCnFlavor
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.library.luffy.db.EntityDaoImpl
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.database.api.FusionUserInfoDao
import com.bytedance.ttgame.module.database.api.FusionUserInfoData
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService
import com.bytedance.ttgame.module.database.api.IUserInfoService
import com.bytedance.ttgame.module.database.api.UserInfoDao
import com.bytedance.ttgame.module.database.api.UserInfoData
import com.bytedance.ttgame.sdk.module.account.api.LoginStatusEvent
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

/**
 * Keeps the user_info and fusion_userinfo records chosen during migration in two fields; every
 * load, pick and find helper below overwrites them as a side effect as well as returning them.
 */
object DataMigrationManager {
    const val TAG: String = "DataMigrationManager"

    const val USER_INFO_TAG: String = "gsdk_user_info"
    const val FUSION_USER_TAG: String = "gsdk_fusion_user"

    /**
     * Written during migrateUserInfoData and read by migrateFusionUserData for its userId; stays
     * null until some row is found.
     */
    private var userInfoData: UserInfoData? = null

    /**
     * Written only when a userId is available from userInfoData, so it stays null if no user row
     * was loaded.
     */
    private var fusionUserInfoData: FusionUserInfoData? = null

    fun getUserInfoData(): UserInfoData? {
        return userInfoData
    }

    fun setUserInfoData(value: UserInfoData?) {
        userInfoData = value
    }

    fun setFusionUserInfoData(value: FusionUserInfoData?) {
        fusionUserInfoData = value
    }

    fun getFusionUserInfoData(): FusionUserInfoData? {
        return fusionUserInfoData
    }

    @JvmStatic
    fun startMigrateData(appContext: Context) {
        // Secondary processes return at once, so the tables are migrated from the main process
        // alone.
        if (!ProcessUtils.isInMainProcess(appContext)){
            return
        }
        LoginLogger.d(TAG,"startMigrateData")
        // If the core service is missing or returns no executor, the safe call skips execute and
        // nothing below runs.
        val executorService =
            ModuleManager.getService(ICoreInternalService::class.java)?.getExecutor(1)
        executorService?.execute {
            // Must run before migrateFusionUserData, which keys its lookup on userInfoData.userId
            // set here.
            migrateUserInfoData()
            if (isI18nFlavor()) {
                // Posted only on the i18n flavor, after userInfoData is set and before the fusion
                // data is loaded.
                EventBus.getDefault().post(LoginStatusEvent(null, 80))
            }
            migrateFusionUserData()
            LoginLogger.d(TAG,"endMigrateData")
            LoginLogger.d(TAG,"start isEnvironmentChanged")
            val imainInternalService =
                ModuleManager.getService(IMainInternalService::class.java)
            // A changed environment removes every stored account; otherwise the latest login is
            // rebuilt from the two fields just loaded.
            if (AccountUtil.isEnvironmentChanged(imainInternalService!!.getSdkConfig(), appContext)) {
                deleteAccounts()
            } else {
                updateLatestAccountInfo()
            }
            LoginLogger.d(TAG,"end isEnvironmentChanged")
        }
    }


    /**
     * Walks the account list from the database DAO and deletes each row. Any exception, including
     * one raised by the non-null assertion on the database service, is logged and swallowed.
     */
    private fun deleteAccounts() {
        try {
            LoginLogger.d(TAG,"deleteAccounts")
            val userInfoDao = ModuleManager.getService(IDatabaseService::class.java)!!.userInfoDao
            val allUids = userInfoDao.historyAccountByThread
            if (!allUids.isNullOrEmpty()) {
                for (userInfo in allUids) {
                    userInfoDao.deleteAccount(userInfo)
                }
            }
            // Reached only when every deletion finished without throwing; otherwise the login flag
            // keeps its previous value.
            LatestLoginInfoManager.setGsdkAccountIsLogin(false)
        } catch (e: Exception) {
            LoginLogger.e("gsdk_account_service", e.stackTraceToString())
        }
    }

    /**
     * Either field may be null here; AccountLoader combines them and the result is stored as the
     * latest login.
     */
    private fun updateLatestAccountInfo() {
        LoginLogger.d(TAG,"updateLatestAccountInfo")
        val userInfo = AccountLoader.initLatestUserInfo(fusionUserInfoData, userInfoData)
        LatestLoginInfoManager.setLatestUserInfo(userInfo)
        LoginLogger.d("LatestLoginInfoManager", "updateLatestUserInfo -> result:%s", userInfo)
    }

    /**
     * Writes the user_info migration outcome under gsdk_cache_repo; nothing is written when the
     * cache service is absent.
     */
    private fun saveUserMigrateState(success: Boolean) {
        ModuleManager.getService(ICacheService::class.java)?.putBoolean(
            "gsdk_cache_repo",
            "gsdk_user_info_migrate_success",
            success
        )
    }

    /**
     * Treated as false when the database service is missing. The migration calls this before
     * reading, after reading and after inserting, and any true result fails the run.
     */
    private fun hasUserDbCreated(): Boolean {
        val hasCreateUserDao =
            ModuleManager.getService(IDatabaseService::class.java)?.hasCreateUserDao() ?: false
        LoginLogger.d(USER_INFO_TAG, "hasCreatedDao:$hasCreateUserDao")
        return hasCreateUserDao
    }

    /**
     * Same as saveUserMigrateState, but for the fusion_userinfo outcome key.
     */
    private fun saveFusionMigrateState(success: Boolean) {
        ModuleManager.getService(ICacheService::class.java)?.putBoolean(
            "gsdk_cache_repo",
            "gsdk_fusion_user_migrate_success",
            success
        )
    }

    /**
     * Fusion counterpart of hasUserDbCreated, with the same false default when the service is
     * missing.
     */
    private fun hasFusionDbCreated(): Boolean {
        val hasCreateFusionUserDao =
            ModuleManager.getService(IDatabaseService::class.java)?.hasCreateFusionUserDao() ?: false
        LoginLogger.d(FUSION_USER_TAG, "hasCreatedDao:$hasCreateFusionUserDao")
        return hasCreateFusionUserDao
    }

    private fun migrateUserInfoData() {
        LoginLogger.d(USER_INFO_TAG, "startUserMigrateData")
        val table = ModuleManager.getService(IUserInfoService::class.java)
        // A missing service makes all three flags false, which takes the !isNoDB branch and reads
        // from the database DAO.
        val isNoDB: Boolean = table?.isNoDB() ?: false
        val defaultValue: Boolean = table?.getMigrateDefaultValue() ?: false
        val isUserMigrateSuccess: Boolean = table?.isMigratedSuccess() ?: false
        LoginLogger.d(
            USER_INFO_TAG,
            "isUserNoDB:$isNoDB, defaultValue:$defaultValue, isUserMigrateSuccess:$isUserMigrateSuccess"
        )
        AppLogEventUtils.appLogTableMigrateJudge(
            isNoDB,
            isUserMigrateSuccess,
            defaultValue,
            "user_info"
        )
        // Outside no-DB mode nothing is copied: the success flag is cleared and the newest row is
        // read from the database DAO.
        if (!isNoDB) {
            // user_info not use luffy
            saveUserMigrateState(false)
            LoginLogger.d(USER_INFO_TAG, "use database without data migration")
            userInfoData = loadLatestUserInfo(table, true)
            return
        }
        // A migration that already succeeded reads from the luffy DAO and resets the stored
        // migration time to 0.
        if (isUserMigrateSuccess) {
            // Migration succeeded, no processing
            LoginLogger.d(USER_INFO_TAG, "migration has been successful, no processing will be done")
            userInfoData = loadLatestUserInfo(table, false)
            ModuleManager.getService(ICacheService::class.java)?.putLong(
                "gsdk_cache_repo",
                "gsdk_user_info_migration_time",
                0
            )
            return
        }
        // Start time for the duration sent with every migrate-end event below.
        val lastTime = System.currentTimeMillis()
        LoginLogger.d(USER_INFO_TAG, "ready to start migrating data")
        var migrateReason = ""
        AppLogEventUtils.appLogTableMigrateStart(
            "user_info",
            "gsdk_user_info_migration_time"
        )
        // A DAO that already exists before copying means the database is in use, so the run fails
        // with path "before", a count of 0 and data read from the database.
        if (hasUserDbCreated()) {
            // has db then failed
            saveUserMigrateState(false)
            LoginLogger.d(USER_INFO_TAG, "migration failed，failPath:before")
            userInfoData = loadLatestUserInfo(table, true)
            AppLogEventUtils.appLogTableMigrateEnd(
                -105999,
                0,
                System.currentTimeMillis() - lastTime,
                "user_info",
                "gsdk_user_info_migration_time",
                "before"
            )
            return
        }
        // migrate data from db to luffy when don't have db
        LoginLogger.d(USER_INFO_TAG, "start load data form db")
        // Rows are read through the database DAO even in no-DB mode; a null or empty result gives
        // a count of 0, while 3 rows give 3.
        val allUserInfo = table?.getDBDaoImpl()?.historyAccountByThread
        val migrationCount = if (allUserInfo.isNullOrEmpty()) {
            0
        } else {
            allUserInfo.size
        }
        // Set before the later checks, so userInfoData holds the first row even if the run is then
        // marked failed.
        userInfoData = pickLatestUserInfo(allUserInfo)
        LoginLogger.d(
            USER_INFO_TAG,
            "load data form db success, migrationCount:$migrationCount"
        )
        // Second check: a DAO created while rows were being read fails the run with reason "db",
        // and the insert is skipped.
        if (hasUserDbCreated()) {
            saveUserMigrateState(false)
            LoginLogger.d(USER_INFO_TAG, "migration failed，failPath：db")
            migrateReason = "db"
            AppLogEventUtils.appLogTableMigrateEnd(
                -105999,
                migrationCount,
                System.currentTimeMillis() - lastTime,
                "user_info",
                "gsdk_user_info_migration_time",
                migrateReason
            )
        } else {
            // has no db
            if (!allUserInfo.isNullOrEmpty()) {
                LoginLogger.d(USER_INFO_TAG, "start insert luffy-db")
                // All rows go into the luffy EntityDaoImpl for UserInfoData in a single insert
                // call.
                val luffyDaoImpl = EntityDaoImpl(UserInfoData::class.java)
                luffyDaoImpl.insert(allUserInfo)
                LoginLogger.d(USER_INFO_TAG, "insert luffy-db success")
            } else {
                LoginLogger.d(USER_INFO_TAG, "lists isNullOrEmpty")
            }
            // check has db or not
            if (hasUserDbCreated()) {
                // Third check after the insert: a DAO created meanwhile records failure with
                // reason "luffy" even though the insert already ran.
                saveUserMigrateState(false)
                LoginLogger.d(USER_INFO_TAG, "migration failed，failPath：luffy")
                migrateReason = "luffy"
                AppLogEventUtils.appLogTableMigrateEnd(
                    -105999,
                    migrationCount,
                    System.currentTimeMillis() - lastTime,
                    "user_info",
                    "gsdk_user_info_migration_time",
                    migrateReason
                )
                return
            }
            // Reached only when no DAO appeared at any check. An empty source also counts as
            // success with a count of 0, and the migration time is reset to 0 as on the
            // already-migrated path.
            saveUserMigrateState(true)
            LoginLogger.d(USER_INFO_TAG, "migration succeeded")
            AppLogEventUtils.appLogTableMigrateEnd(
                0,
                migrationCount,
                System.currentTimeMillis() - lastTime,
                "user_info",
                "gsdk_user_info_migration_time",
                migrateReason
            )
            ModuleManager.getService(ICacheService::class.java)?.putLong(
                "gsdk_cache_repo",
                "gsdk_user_info_migration_time",
                0
            )
        }
    }


    /**
     * Repeats the migrateUserInfoData decision order for fusion_userinfo. Every lookup is keyed by
     * userInfoData.userId, so without a loaded user fusionUserInfoData is left untouched.
     */
    private fun migrateFusionUserData() {
        LoginLogger.d(FUSION_USER_TAG, "startFusionMigrateData")
        val table = ModuleManager.getService(IFusionUserInfoService::class.java)
        val isNoDB: Boolean = table?.isNoDB() ?: false
        val defaultValue: Boolean = table?.getMigrateDefaultValue() ?: false
        val isMigrateSuccess: Boolean = table?.isMigratedSuccess() ?: false
        LoginLogger.d(
            FUSION_USER_TAG,
            "isNoDB:$isNoDB, defaultValue:$defaultValue, isMigrateSuccess:$isMigrateSuccess"
        )
        AppLogEventUtils.appLogTableMigrateJudge(
            isNoDB,
            isMigrateSuccess,
            defaultValue,
            "fusion_userinfo"
        )
        if (!isNoDB) {
            saveFusionMigrateState(false)
            // let skips the load when userInfoData or its userId is null.
            userInfoData?.userId?.let {
                fusionUserInfoData = loadFusionUserInfo(table, it, true)
            }
            LoginLogger.d(FUSION_USER_TAG, "use database without data migration")
            return
        }
        if (isMigrateSuccess) {
            LoginLogger.d(FUSION_USER_TAG, "migration has been successful, no processing will be done")
            userInfoData?.userId?.let {
                fusionUserInfoData = loadFusionUserInfo(table, it, false)
            }
            ModuleManager.getService(ICacheService::class.java)?.putLong(
                "gsdk_cache_repo",
                "gsdk_fusion_user_migration_time",
                0
            )
            return
        }
        val lastTime = System.currentTimeMillis()
        // Stays 0 unless a userId is known, because it is only assigned inside the let below.
        var migrationCount = 0
        var migrateReason: String = ""
        LoginLogger.d(FUSION_USER_TAG, "ready to start migrating data")
        AppLogEventUtils.appLogTableMigrateStart(
            "fusion_userinfo",
            "gsdk_fusion_user_migration_time"
        )
        if (hasFusionDbCreated()) {
            saveFusionMigrateState(false)
            migrateReason = "before"
            LoginLogger.d(FUSION_USER_TAG, "migration failed，failPath：$migrateReason")
            userInfoData?.userId?.let {
                fusionUserInfoData = loadFusionUserInfo(table, it, true)
            }
            AppLogEventUtils.appLogTableMigrateEnd(
                -105999,
                migrationCount,
                System.currentTimeMillis() - lastTime,
                "fusion_userinfo",
                "gsdk_fusion_user_migration_time",
                migrateReason
            )
            return
        }
        // migrate data from db to luffy when don't have db
        LoginLogger.d(FUSION_USER_TAG, "start load data from db")
        // Reads every fusion row from the database DAO; these rows are inserted later whether or
        // not a userId exists.
        val allFusionUserInfo = table?.getDBDaoImpl()?.getAllFusionUserInfo()
        // Counting and lookup run only with a userId. For example, 4 rows and userId 12 give a
        // count of 4 and pick the row whose channelUserId is "12".
        userInfoData?.userId?.let {
            if (allFusionUserInfo.isNullOrEmpty()) {
                migrationCount = 0
            } else {
                migrationCount = allFusionUserInfo.size
            }
            fusionUserInfoData = findFusionUserInfoByUserId(it, allFusionUserInfo)
        }
        LoginLogger.d(
            FUSION_USER_TAG,
            "load data from db success, migrationCount:$migrationCount"
        )
        // Second check after reading; a DAO created meanwhile fails the run with reason "db" and
        // skips the insert.
        if (hasFusionDbCreated()) {
            saveFusionMigrateState(false)
            migrateReason = "db"
            LoginLogger.d(FUSION_USER_TAG, "migration failed，failPath：$migrateReason")
            AppLogEventUtils.appLogTableMigrateEnd(
                -105999,
                migrationCount,
                System.currentTimeMillis() - lastTime,
                "fusion_userinfo",
                "gsdk_fusion_user_migration_time",
                migrateReason
            )
        } else {
            // has no db
            if (!allFusionUserInfo.isNullOrEmpty()) {
                LoginLogger.d(FUSION_USER_TAG, "start insert luffy-db")
                val luffyDaoImpl = EntityDaoImpl(FusionUserInfoData::class.java)
                // Inserts the whole fusion list in one call, not just the row matched to the
                // current user.
                luffyDaoImpl.insert(allFusionUserInfo)
                LoginLogger.d(FUSION_USER_TAG, "insert luffy-db success")
            } else {
                LoginLogger.d(FUSION_USER_TAG, "lists isNullOrEmpty")
            }
            // check has db or not
            if (hasFusionDbCreated()) {
                // db was created meanwhile, migration failed
                saveFusionMigrateState(false)
                // Set after the third check finds a DAO created during the insert; the outcome is
                // saved as failed.
                migrateReason = "luffy"
                LoginLogger.d(FUSION_USER_TAG, "Migration failed，failPath：$migrateReason")
                AppLogEventUtils.appLogTableMigrateEnd(
                    -105999,
                    migrationCount,
                    System.currentTimeMillis() - lastTime,
                    "fusion_userinfo",
                    "gsdk_fusion_user_migration_time",
                    migrateReason
                )
                return
            }
            //success not create db
            saveFusionMigrateState(true)
            LoginLogger.d(FUSION_USER_TAG, "migration succeeded")
            AppLogEventUtils.appLogTableMigrateEnd(
                0,
                migrationCount,
                System.currentTimeMillis() - lastTime,
                "fusion_userinfo",
                "gsdk_fusion_user_migration_time",
                migrateReason
            )
            // After a successful copy the fusion migration time is reset to 0, as on the
            // already-migrated path.
            ModuleManager.getService(ICacheService::class.java)?.putLong(
                "gsdk_cache_repo",
                "gsdk_fusion_user_migration_time",
                0
            )
        }
    }

    /**
     * fusion_userinfo table:  find the first data of the given user
     */
    private fun loadFusionUserInfo(table: IFusionUserInfoService?, userId: Long, isDb: Boolean): FusionUserInfoData? {
        // Picks the database or luffy DAO by isDb and queries it with the user id as a string. The
        // first row, if any, overwrites fusionUserInfoData, and the field is then returned; with
        // no rows it comes back unchanged.
        val daoImpl: FusionUserInfoDao?

        val allFusionUserInfo = if (isDb) {
            daoImpl = table?.getDBDaoImpl()
            daoImpl?.getFusionUserInfo(userId.toString())
        } else {
            daoImpl = table?.getLuffyDaoImpl()
            daoImpl?.getFusionUserInfo(userId.toString())
        }
        if (!allFusionUserInfo.isNullOrEmpty()) {
            fusionUserInfoData = allFusionUserInfo.first()
        }
        LoginLogger.d("LatestLoginInfoManager", "getFusionInfoByUserId -> value:$fusionUserInfoData")
        return fusionUserInfoData
    }

    /**
     * fusion_userinfo table:  find the data whose channelUserId matches uid
     */
    private fun findFusionUserInfoByUserId(
        uid: Long,
        fusionUserInfoList: List<FusionUserInfoData>?
    ): FusionUserInfoData? {
        // A null or empty list returns null without touching the field. Otherwise the scan stops
        // at the first string-equal match: uid 12 matches "12" but not "012". With no match, the
        // field's existing value is returned.
        if (fusionUserInfoList.isNullOrEmpty()) {
            LoginLogger.d("LatestLoginInfoManager", "getFusionInfoByUserId -> value:null")
            return null
        } else {
            for (user in fusionUserInfoList) {
                if (uid.toString() == user.channelUserId) {
                    fusionUserInfoData = user
                    break
                }
            }
        }
        LoginLogger.d("LatestLoginInfoManager", "getFusionInfoByUserId -> value:$fusionUserInfoData")
        return fusionUserInfoData
    }

    /**
     * user_info table:  find the first data
     */
    private fun loadLatestUserInfo(table: IUserInfoService?, isDb: Boolean): UserInfoData? {
        // Picks the database or luffy DAO by isDb; the first row of historyAccountByThread becomes
        // userInfoData, and the field is returned.
        val daoImpl: UserInfoDao?

        val allUserInfo = if (isDb) {
            daoImpl = table?.getDBDaoImpl()
            daoImpl?.historyAccountByThread
        } else {
            daoImpl = table?.getLuffyDaoImpl()
            daoImpl?.historyAccountByThread
        }

        // Read as false when the cache service or the key is missing.
        val goback: Boolean = ModuleManager.getService(ICacheService::class.java)?.getBoolean(
            "gsdk_cache_repo",
            "gsdk_only_luffy_db",
            false
        ) ?: false

        LoginLogger.d(USER_INFO_TAG, "goback:$goback")

        // With no rows, userInfoData is neither changed nor cleaned up, and its current value is
        // returned.
        if (!allUserInfo.isNullOrEmpty()) {
            userInfoData = allUserInfo.first()
            // if userType == 1 && ttUid == 0, delete this data
            if (goback && isCnFlavor()) {
                // Runs only when the gsdk_only_luffy_db flag is set on the cn flavor. After the
                // deletions the flag is written back as false, so the cleanup runs at most once
                // per set flag.
                LoginLogger.d(USER_INFO_TAG, "start find userType = 1 && ttUid = 0")

                // Find userType=1&&ttUid=0 data, delete this data
                val needDeleteUserInfo = mutableListOf<UserInfoData>()
                allUserInfo.forEach {
                    // Matching rows are gathered first and deleted in a separate pass afterwards.
                    if (it.userType == 1 && it.ttUserId == 0L) {
                        needDeleteUserInfo.add(it)
                    }
                }

                LoginLogger.d(
                    USER_INFO_TAG,
                    "find userType = 1 && ttUid = 0 result:$needDeleteUserInfo"
                )

                // Delete userType=1&&ttUid=0 data
                needDeleteUserInfo.forEach {
                    if (it != null) {
                        // Deletes always go through the database DAO, whichever DAO supplied the
                        // rows.
                        table?.getDBDaoImpl()?.deleteAccount(it)
                        LoginLogger.d(USER_INFO_TAG, "delete userType = 1 && ttUid = 0 result:$it")
                    }
                }

                //set goback false when delete userType = 1 && ttUid = 0 result
                ModuleManager.getService(ICacheService::class.java)?.putBoolean(
                    "gsdk_cache_repo",
                    "gsdk_only_luffy_db",
                    false
                )
            }
        }
        LoginLogger.d("LatestLoginInfoManager", "getLatestUserInfo -> value:$userInfoData")
        return userInfoData
    }

    /**
     * user_info table:  find the first data
     */
    private fun pickLatestUserInfo(allUserInfo: List<UserInfoData>?): UserInfoData? {
        // Used on the copy path, where the rows were already read: null or empty returns null,
        // otherwise the first row is stored in userInfoData and returned.
        if (allUserInfo.isNullOrEmpty()) {
            LoginLogger.d("LatestLoginInfoManager", "getLatestUserInfo -> value:null")
            return null
        } else {
            userInfoData = allUserInfo.first()
        }
        LoginLogger.d("LatestLoginInfoManager", "getLatestUserInfo -> value:$userInfoData")
        return userInfoData
    }
}
