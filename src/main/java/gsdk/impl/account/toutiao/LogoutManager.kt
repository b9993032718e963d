/*
 * Logs the current account out only if the account service reports a logged-in user, and sends the
 * result to an optional callback. On a successful logout it refreshes the app-log custom headers
 * and reports a success state. On failure it shows a toast with the error message and reports the
 * error code and message. With no one logged in it reports success at once, without calling
 * logout.
 */
package gsdk.impl.account.toutiao

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.account.api.GAccountToast
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.account.IAccountService
import com.bytedance.ttgame.rocketapi.account.UserInfoResult

/**
 * 公共登出管理类
 *
 */
object LogoutManager {
    const val logTag = "LogoutManager"
    /**
     * Outcome listener for judgeLogout; a missing login is passed on as onLogoutSuccess, not as a
     * failure.
     */
    interface LogoutCallback {
        /**
         * 登出成功
         */
        fun onLogoutSuccess()

        /**
         * 登出失败
         */
        fun onLogoutFailed()
    }

    @JvmStatic
    fun judgeLogout(callback: LogoutCallback?) {
        val accountService = ModuleManager.getService(IAccountService::class.java)!!
        if (accountService.isLogin) {
            val mainInternalService = ModuleManager.getService(IMainInternalService::class.java)!!
            val context = mainInternalService.appContext
            LogUtil.d(logTag, "judgeLogout -> current state is login, start logout action")
            ModuleManager.getService(IAccountService::class.java)!!.logout(context, object : IAccountCallback<UserInfoResult> {
                override fun onSuccess(userInfoResult: UserInfoResult?) {
                    LogUtil.d(logTag, "judgeLogout -> logout success")
                    ModuleManager.getService(IMainInternalService::class.java)
                        ?.appLogUpdateCustomHeaders()
                    LoginStateReporter.report(true, null, null)
                    callback?.onLogoutSuccess()
                }

                override fun onFailed(userInfoResult: UserInfoResult?) {
                    LogUtil.d(logTag, "judgeLogout -> logout fail, error info: %s", userInfoResult ?: "null")
                    // The toast uses the app context read before the logout call; its text is null
                    // when the result or its error is null.
                    GAccountToast.newBuilder(context, userInfoResult?.gsdkError?.extraErrorMessage).show()
                    LoginStateReporter.report(
                        false,
                        userInfoResult?.gsdkError?.extraErrorCode?.toString(),
                        userInfoResult?.gsdkError?.extraErrorMessage
                    )
                    callback?.onLogoutFailed()
                }
            })
        } else {
            LogUtil.d(logTag, "judgeLogout -> no logout")
            // Invoked synchronously on the caller's thread, unlike the logged-in path, whose
            // callbacks come from logout.
            callback?.onLogoutSuccess()
        }
    }

}
