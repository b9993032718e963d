/*
 * Holds the versions and the logged-in user's session in volatile fields. The account side writes
 * these fields through the setters and other modules read them, for example the crash CommonParams
 * reads the user id. Nothing is saved, so every value resets when the process starts again. init
 * does nothing, so the object can be used as soon as it is built from the SdkConfig.
 */
package gsdk.impl.main.DEFAULT

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.main.internal.IGameSdkConfigService

/**
 * The SDK's versions and the logged-in user's state, which the account module sets.
 */
class GameSdkConfigService(private val config: SdkConfig) : IGameSdkConfigService {

    @Volatile private var loginId: String? = null
    /**
     * Stays -1 until setUiFlag is called.
     */
    @Volatile private var uiFlag: Int = -1
    @Volatile private var loginWay: String? = null
    @Volatile private var uniqueId: String? = null
    @Volatile private var accessToken: String? = null

    override fun init(context: Context) {
    }

    override fun getSdkVersion(): String = SDK_VERSION

    override fun getGlobalSdkVersion(): String = SDK_VERSION

    /**
     * Gives an empty string when the raw config has no gm_patch_version.
     */
    override fun getGMPatchVersion(): String = config.rawConfig.optString("gm_patch_version", "")

    override fun getLoginId(): String? = loginId

    override fun setLoginId(loginId: String?) {
        this.loginId = loginId
    }

    override fun getsUserId(): Long = userId

    /**
     * Turns a null unique id into an empty string. getLoginId, by contrast, can return null.
     */
    override fun getUniqueId(): String = uniqueId ?: ""

    override fun setUniqueId(uniqueId: String?) {
        this.uniqueId = uniqueId
    }

    override fun getsUniqueIdLast(): String? = null

    override fun getAccessToken(): String? = accessToken

    override fun setAccessToken(accessToken: String?) {
        this.accessToken = accessToken
    }

    /**
     * Server and role ids have no backing field, so these getters always return null.
     */
    override fun getServerId(): String? = null

    override fun getRoleId(): String? = null

    override fun getUiFlag(): Int = uiFlag

    override fun setUiFlag(uiFlag: Int) {
        this.uiFlag = uiFlag
    }

    override fun isLogining(): Boolean = logining

    override fun getLoginWay(): String? = loginWay

    override fun setLoginWay(loginWay: String?) {
        this.loginWay = loginWay
    }

    /** Set only when the Adjust module is in the app; it is not. */
    override fun getAdid(): String? = null

    /** Set only when the AppsFlyer module is in the app; it is not. */
    override fun getAppsFlyerUID(): String? = null

    @Volatile private var userId: Long = 0L
    @Volatile private var ttToken: String? = null
    /**
     * Read by isLogining. It is false until setLogining(true) is called.
     */
    @Volatile private var logining: Boolean = false

    /**
     * This no-argument overload replaces the login id with a fresh random UUID, discarding any
     * value given through setLoginId(String?).
     */
    override fun setLoginId() {
        loginId = java.util.UUID.randomUUID().toString()
    }

    override fun setsUserId(userId: Long) {
        this.userId = userId
    }

    override fun getTtToken(): String? = ttToken

    override fun setTtToken(ttToken: String?) {
        this.ttToken = ttToken
    }

    override fun setLogining(logining: Boolean) {
        this.logining = logining
    }

    companion object {
        /**
         * Returned by both getSdkVersion and getGlobalSdkVersion.
         */
        const val SDK_VERSION = "3.15.1.0"
    }
}
