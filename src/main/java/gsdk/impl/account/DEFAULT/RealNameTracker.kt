/*
 * Builds JSON parameters for four real-name verification analytics events and passes each object,
 * with a fixed event name, to ICoreInternalService.sendLog. Booleans are sent as 1 or 0, error
 * codes as strings, and flag ints unchanged. If a put throws, the error is logged under
 * REALNAME_TAG and the event is still sent with the keys added before the failure. The core
 * service is looked up only on the first send.
 */
package gsdk.impl.account.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import org.json.JSONObject
import timber.log.Timber

object RealNameTracker {

    private const val USER_CHECK_EVENT = "real_name_verify_user_check"
    private const val GAME_CHECK_EVENT = "real_name_verify_game_check"
    private const val SUCCESS_CLIENT_EVENT = "real_name_verify_success_client"
    private const val FAIL_CLIENT_EVENT = "real_name_verify_fail_client"

    private const val STATUS_KEY = "status"
    private const val IS_VERIFIED_KEY = "is_verified"
    private const val SKIP_FLAG_KEY = "skip_flag"
    private const val UI_FLAG_KEY = "ui_flag"
    private const val ERROR_CODE_KEY = "error_code"
    private const val ERROR_MSG_KEY = "error_msg"

    /**
     * Kotlin's lazy caches whatever the first lookup returns, null included, so a null service
     * makes every later send a no-op.
     */
    private val coreServiceLazy = lazy {
        ModuleManager.getService(ICoreInternalService::class.java)
    }

    /**
     * 用户实名状态查询埋点
     */
    fun sendUserCheckLog(success: Boolean, isVerified: Boolean, errorCode: Int, errorMsg: String?) {
        val params = JSONObject()
        try {
            params.put(STATUS_KEY, if (success) 1 else 0)
            params.put(IS_VERIFIED_KEY, if (isVerified) 1 else 0)
            // The code is sent as a string, so an errorCode of 1001 is sent as "1001", not as a
            // number.
            params.put(ERROR_CODE_KEY, errorCode.toString())
            // With org.json, putting a null value removes the key, so a null errorMsg leaves
            // error_msg out of the event.
            params.put(ERROR_MSG_KEY, errorMsg)
        } catch (e: Exception) {
            Timber.tag(REALNAME_TAG).e(e)
        }

        getCoreService()?.sendLog(USER_CHECK_EVENT, params)
    }

    /**
     * 游戏是否需要实名认证埋点
     */
    fun sendGameCheckLog(success: Boolean, skipFlag: Int, uiFlag: Int) {
        val params = JSONObject()
        try {
            params.put(STATUS_KEY, if (success) 1 else 0)
            params.put(SKIP_FLAG_KEY, skipFlag)
            params.put(UI_FLAG_KEY, uiFlag)
        } catch (e: Exception) {
            Timber.tag(REALNAME_TAG).e(e)
        }

        getCoreService()?.sendLog(GAME_CHECK_EVENT, params)
    }

    /**
     * 客户端统计认证成功率埋点
     */
    fun sendSuccessClientLog(uiFlag: Int, skipFlag: Int) {
        val params = JSONObject()
        try {
            params.put(UI_FLAG_KEY, uiFlag)
            params.put(SKIP_FLAG_KEY, skipFlag)
        } catch (e: Exception) {
            Timber.tag(REALNAME_TAG).e(e)
        }

        getCoreService()?.sendLog(SUCCESS_CLIENT_EVENT, params)
    }

    /**
     * 客户端统计认证失败率埋点
     */
    fun sendFailClientLog(uiFlag: Int, skipFlag: Int, errorCode: Int, errorMsg: String?) {
        val params = JSONObject()
        try {
            params.put(UI_FLAG_KEY, uiFlag)
            params.put(SKIP_FLAG_KEY, skipFlag)
            params.put(ERROR_CODE_KEY, errorCode.toString())
            params.put(ERROR_MSG_KEY, errorMsg)
        } catch (e: Exception) {
            Timber.tag(REALNAME_TAG).e(e)
        }

        getCoreService()?.sendLog(FAIL_CLIENT_EVENT, params)
    }

    private fun getCoreService() : ICoreInternalService? {
        return coreServiceLazy.value
    }

}
