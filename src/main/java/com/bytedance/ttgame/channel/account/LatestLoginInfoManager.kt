/*
 * Keeps two pieces of login state with different lifetimes: the latest user info lives only in
 * this object's memory and is lost with the process, while the logged-in flag is written to the
 * private SharedPreferences file gsdk_account_login_state. Java callers reach every accessor as a
 * static method.
 */
package com.bytedance.ttgame.channel.account

import android.content.Context
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.rocketapi.account.LatestUserInfo

/**
 * The last account that logged in on this device (read from the stores at start, replaced at each
 * login) and whether the SDK's account is logged in now, which outlives the process.
 */
object LatestLoginInfoManager {
    private const val SP_NAME = "gsdk_account_login_state"
    private const val KEY_IS_LOGIN = "gsdk_account_is_login"

    /**
     * Volatile so that a value set on one thread is seen by readers on other threads.
     */
    @Volatile
    private var latestUserInfo: LatestUserInfo? = null

    @JvmStatic
    fun getLatestUserInfo(): LatestUserInfo? = latestUserInfo

    @JvmStatic
    fun setLatestUserInfo(userInfo: LatestUserInfo?) {
        latestUserInfo = userInfo
    }

    @JvmStatic
    fun getGsdkAccountIsLogin(): Boolean =
        prefs()?.getBoolean(KEY_IS_LOGIN, false) ?: false

    @JvmStatic
    fun setGsdkAccountIsLogin(isLogin: Boolean) {
        prefs()?.edit()?.putBoolean(KEY_IS_LOGIN, isLogin)?.apply()
    }

    /**
     * Null when ModuleManager has no app context yet. The getter then answers false and the setter
     * writes nothing. apply updates memory at once and writes to disk in the background.
     */
    private fun prefs() = ModuleManager.getAppContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
}
