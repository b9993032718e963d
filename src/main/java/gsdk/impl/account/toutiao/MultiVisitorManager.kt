/*
 * Tracks visitor (userType 1) accounts stored through UserInfoRepository and decides which client
 * UUID the network service uses. handleUUIDStuff picks one of three UUIDs: a fresh one, the stored
 * account's, or the last-login visitor UUID kept in the tt_game shared preferences.
 * setLastLoginVisitorClientUUID and clearLastLoginVisitorClientUUIDIfBound maintain that
 * last-login value. The delete and compat methods query all stored accounts asynchronously, filter
 * them to visitors, and act in the callback, where a failed query looks the same as an empty one.
 * Services are resolved through ModuleManager with !!, so a method throws if a service it needs is
 * not registered.
 */
package gsdk.impl.account.toutiao

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.UserInfoDao
import com.bytedance.ttgame.module.database.api.UserInfoData
import timber.log.Timber

object MultiVisitorManager {
    private const val tag = "MultiVisitorManager"

    /**
     * 获取UserInfoDao实例
     * 使用lazy委托确保单次初始化
     */
    private val userInfoDaoLazy = lazy { ModuleManager.getService(IDatabaseService::class.java)!!.userInfoDao }
    /**
     * Built on first access, so the app context must be available by then; Kotlin's default lazy
     * is synchronized, so concurrent first calls share one instance.
     */
    private val prefsLazy = lazy {
        ModuleManager.getService(IMainInternalService::class.java)!!.appContext
            .getSharedPreferences("tt_game", Context.MODE_PRIVATE)
    }

    /**
     * 处理UUID相关逻辑
     * @param isCreateVisitor 是否创建游客账号
     * @param userInfoData 当前用户信息
     */
    @JvmStatic
    fun handleUUIDStuff(isCreateVisitor: Boolean, userInfoData: UserInfoData?) {
        Timber.tag(tag).d("handleUUIDStuff -> isCreateVisitor:${isCreateVisitor}, userInfoData:${userInfoData}")
        when {
            // Order matters: a create request wins even when userInfoData is given. For example,
            // (false, null) goes to the last-login UUID path, and (false, data) passes data.uuid
            // through as is.
            isCreateVisitor ->
                ModuleManager.getService(INetService::class.java)!!.setClientUUID(
                    ModuleManager.getService(INetService::class.java)!!.createNewUUID())
            userInfoData == null -> handleNonExistentUserInfo()
            else -> setClientUUID(userInfoData.uuid)
        }
    }

    /**
     * 设置客户端UUID
     */
    private fun setClientUUID(uuid: String?) {
        ModuleManager.getService(INetService::class.java)!!.setClientUUID(uuid)
    }

    /**
     * 处理用户信息不存在的情况
     * 根据是否有最后登录的visitor决定使用新UUID还是之前的UUID
     */
    private fun handleNonExistentUserInfo() {
        // A stored empty string counts as absent here, so a fresh UUID is generated;
        // saveLastLoginVisitorClientUUID writes that empty string for null or cleared values.
        if (getLastLoginVisitorClientUUID().isNullOrEmpty()) {
            setClientUUID(ModuleManager.getService(INetService::class.java)!!.createNewUUID())
        } else {
            setClientUUID(getLastLoginVisitorClientUUID())
        }
    }

    /**
     * 无UI情况下的UUID处理
     * @param userInfoData 当前用户信息
     */
    @JvmStatic
    fun handleUUIDStuffWithoutUI(userInfoData: UserInfoData?) {
        Timber.tag(tag).d("handleUUIDStuff -> isWithoutUI:${isWithoutUI()}, userInfoData:${userInfoData}")
        // Unlike handleUUIDStuff, a null account leaves the client UUID untouched rather than
        // generating or restoring one.
        userInfoData?.let { setClientUUID(it.uuid) }
    }

    /**
     * 删除旧的visitor账号
     */
    @JvmStatic
    fun deleteOldVisitor(callback: (success: Boolean) -> Unit) {
        Timber.tag(tag).d("deleteOldVisitor")
        getAllVisitorAccountAsync { allVisitorAccount ->
            if (allVisitorAccount.isNotEmpty()){
                // Takes whichever visitor the repository returned first; the callback gets false
                // both for a failed delete and for an empty list.
                val oldVisitorAccount = allVisitorAccount[0]
                UserInfoRepository().delete(oldVisitorAccount, object : ICallback<Boolean> {
                    override fun onSuccess(result: Boolean?) {
                        Timber.tag(tag).d("deleteOldVisitor -> delete visitor account success:${oldVisitorAccount}")
                        callback.invoke(true)
                    }
                    override fun onFailed(result: Boolean?) {
                        Timber.tag(tag).d("deleteOldVisitor -> delete visitor account fail:${oldVisitorAccount}")
                        callback.invoke(false)
                    }
                })
            } else {
                Timber.tag(tag).d("deleteOldVisitor -> delete visitor account fail:no visitor account")
                callback.invoke(false)
            }
        }
    }

    /**
     * 删除其他游客账号
     */
    @JvmStatic
    fun deleteOtherVisitor(userInfoData: UserInfoData?) {
        Timber.tag(tag).d("deleteOtherVisitor")
        getAllVisitorAccountAsync { allVisitorAccount ->
            Timber.tag(tag)
                .d("deleteOtherVisitor -> all visitor account(${allVisitorAccount.size}):$allVisitorAccount")
            // With a null userInfoData, every visitor whose userId is non-null counts as other.
            // Only the first match is deleted per call, and the result is only logged.
            if (allVisitorAccount.any { it.userId != userInfoData?.userId }) {
                allVisitorAccount.first { it.userId != userInfoData?.userId }.let { oldVisitorAccount ->
                    UserInfoRepository().delete(oldVisitorAccount, object : ICallback<Boolean> {
                        override fun onSuccess(result: Boolean?) {
                            Timber.tag(tag)
                                .d("deleteOtherVisitor -> delete visitor account success:${oldVisitorAccount}")
                        }

                        override fun onFailed(result: Boolean?) {
                            Timber.tag(tag)
                                .d("deleteOtherVisitor -> delete visitor account fail:${oldVisitorAccount}")

                        }
                    })
                }
            } else {
                Timber.tag(tag)
                    .d("deleteOtherVisitor -> delete visitor account fail:no visitor account")
            }
        }
    }

    @JvmStatic
    fun compatOldVersionVisitor() {
        // The flag is checked here but written only inside the async callback, so the migration is
        // skipped only once a query has completed.
        if (hasCompatOldVersionFlag()) {
            return
        }
        Timber.tag(tag).d("compatOldVersionVisitor")
        getAllVisitorAccountIncludeMultiBindAsync { userInfoDataList ->
            val oldVersionVisitor = userInfoDataList.filter { it.uuid.isNullOrEmpty() }
            oldVersionVisitor.firstOrNull()?.let { oldVisitor ->
                ModuleManager.getService(INetService::class.java)!!.clientUUID.takeIf { !it.isNullOrEmpty() }?.let {
                    Timber.tag(tag)
                        .d("compatOldVersionVisitor -> old version visitor:$oldVisitor")
                    oldVisitor.uuid = ModuleManager.getService(INetService::class.java)!!.clientUUID
                    UserInfoHandler().handle(oldVisitor)
                    Timber.tag(tag)
                        .d("compatOldVersionVisitor -> handle old version visitor:$oldVisitor")
                }
            }
            // Saved whether or not a visitor was found or patched, including after a failed query,
            // which arrives here as an empty list.
            saveCompatOldVersionFlag(true)
        }

    }

    private fun isWithoutUI(): Boolean {
        // Returns true only when the config's uiFlag is 0; it is used here only for logging.
        return ModuleManager.getService(IGameSdkConfigService::class.java)!!.uiFlag == 0
    }

    private fun getUserInfoDao(): UserInfoDao {
        return userInfoDaoLazy.value
    }


    private fun getSharedPreferences(): SharedPreferences {
        return prefsLazy.value
    }

    // 异步获取所有游客账号与含游客状态的多账号的游客成员
    @JvmStatic
    fun getAllVisitorAccountIncludeMultiBindAsync(callback: ((MutableList<UserInfoData>) -> Unit)?) {
        UserInfoRepository().queryUserInfoList(object : ICallback<List<UserInfoData>> {
            override fun onSuccess(result: List<UserInfoData>?) {
                // Keeps every userType 1 entry regardless of connect_infos, unlike
                // getAllVisitorAccountAsync, which applies isVisitorAccount.
                val allVisitorAccount = result?.filter {
                    it.userType == 1
                }
                if (allVisitorAccount.isNullOrEmpty()) {
                    Timber.tag(tag).d("getAllVisitorAccountIncludeMultiBindAsync -> success, get all visitor accounts(0):empty list")
                    callback?.invoke(arrayListOf())
                } else {
                    Timber.tag(tag).d("getAllVisitorAccountIncludeMultiBindAsync -> success, get all visitor accounts(${allVisitorAccount.size}):$allVisitorAccount")
                    callback?.invoke(allVisitorAccount.toMutableList())
                }
            }

            override fun onFailed(result: List<UserInfoData>?) {
                Timber.tag(tag).d("getAllVisitorAccountIncludeMultiBindAsync -> failed, get all visitor accounts(0):empty list")
                callback?.invoke(arrayListOf())
            }
        })
    }

    // 异步获取所有游客账号
    @JvmStatic
    fun getAllVisitorAccountAsync(callback: ((MutableList<UserInfoData>) -> Unit)?) {
        UserInfoRepository().queryUserInfoList(object : ICallback<List<UserInfoData>> {
            override fun onSuccess(result: List<UserInfoData>?) {
                val allVisitorAccount = result?.filter {
                    isVisitorAccount(it)
                }
                if (allVisitorAccount.isNullOrEmpty()) {
                    Timber.tag(tag).d("getAllVisitorAccountAsync -> success, get all visitor accounts(0):empty list")
                    callback?.invoke(arrayListOf())
                } else {
                    Timber.tag(tag).d("getAllVisitorAccountAsync -> success, get all visitor accounts(${allVisitorAccount.size}):$allVisitorAccount")
                    callback?.invoke(allVisitorAccount.toMutableList())
                }
            }

            override fun onFailed(result: List<UserInfoData>?) {
                Timber.tag(tag).d("getAllVisitorAccountAsync -> fail, get all visitor accounts(0):empty list")
                callback?.invoke(arrayListOf())
            }
        })
    }

    @JvmStatic
    fun isVisitorAccount(userInfoData: UserInfoData?):Boolean{
        // True for userType 1 with null or empty connect_infos, or with exactly one entry whose
        // user_type is 1. For example, two entries, or one entry with user_type 2, give false;
        // null input also gives false.
        return userInfoData?.run{
            userType == 1 && !(connect_infos != null && connect_infos.isNotEmpty() && 
                    !(connect_infos.size == 1 && connect_infos[0].user_type == 1))
        } ?: false
    }

    private fun saveCompatOldVersionFlag(saved: Boolean) {
        getSharedPreferences().edit().putBoolean(COMPAT_OLD_VERSION_KEY, saved).apply()
    }

    private fun hasCompatOldVersionFlag(): Boolean {
        return getSharedPreferences().getBoolean(COMPAT_OLD_VERSION_KEY, false)
    }

    private const val COMPAT_OLD_VERSION_KEY = "ttgame_has_compat_old_version_visitor"
    private const val LAST_LOGIN_UUID_KEY = "ttgame_last_login_visitor_client_uuid"

    @JvmStatic
    fun saveLastLoginVisitorClientUUID(lastLoginVisitorUUID: String?) {
        // Null is stored as an empty string, which readers treat the same as never set.
        getSharedPreferences().edit().putString(LAST_LOGIN_UUID_KEY, lastLoginVisitorUUID ?: "").apply()
    }

    @JvmStatic
    fun setLastLoginVisitorClientUUID(userInfoData: UserInfoData?){
        Timber.tag(tag).d("setLastLoginVisitorClientUUID -> user info:$userInfoData")
        // Non-visitor accounts leave the stored value alone, so the last visitor UUID survives
        // logins with other account types.
        if (userInfoData != null && userInfoData.userType == 1){
            Timber.tag(tag).d("setLastLoginVisitorClientUUID -> set client_uuid:${userInfoData.uuid}")
            saveLastLoginVisitorClientUUID(userInfoData.uuid)
        }
    }

    @JvmStatic
    fun clearLastLoginVisitorClientUUIDIfBound(userInfoData: UserInfoData?) {
        Timber.tag(tag).d("clearLastLoginVisitorClientUUIDIfBound -> user info:$userInfoData")
        if (userInfoData != null){
            val lastLoginVisitorClientUUID = getLastLoginVisitorClientUUID()
            // Cleared only for a visitor with more than one connect_infos entry whose uuid equals
            // the stored one; for example, a visitor with a single entry keeps the stored UUID.
            if (userInfoData.userType == 1 && (userInfoData.connect_infos?.size ?: 0) > 1
                && userInfoData.uuid == lastLoginVisitorClientUUID) {
                Timber.tag(tag).d("clearLastLoginVisitorClientUUIDIfBound -> cleared")
                saveLastLoginVisitorClientUUID("")
            }
        }
    }

    @JvmStatic
    fun getLastLoginVisitorClientUUID(): String? {
        // Returns an empty string when nothing was saved, so callers check with isNullOrEmpty.
        return getSharedPreferences().getString(LAST_LOGIN_UUID_KEY, "")
    }

}
