/*
 * Supplies app identity through the a_2 interface from two sources: package metadata read through
 * AppInfoUtil for the display name and version numbers, and the SdkConfig for the configured app
 * name, channel, update code and aid. The A/B members, device id and feedback key return fixed
 * empty or zero values. Methods that dereference config with !! require a non-null config.
 */
package gsdk.impl.core.DEFAULT

import android.content.Context
import android.text.TextUtils
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.util.StringUtil
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil
import com.bytedance.ttgame.sdk.module.utils.NumberUtils
import com.ss.android.common.a_2

class DefaultAppInfo(
    private val context: Context? = null,
    private val config: SdkConfig? = null
) : a_2 {
    override fun getContext(): Context? = context

    override fun getStringAppName(): String? =
        AppInfoUtil.getAppName(context)

    override fun getAppName(): String? = config!!.appName

    override fun getVersion(): String? =
        AppInfoUtil.getAppVersionName(context)

    /**
     * Priority is channel_data if non-empty, then channel, then "GooglePlay"; e.g. an empty
     * channel_data with a null channel gives "GooglePlay".
     */
    override fun getChannel(): String? = when {
        !TextUtils.isEmpty(config?.channel_data) -> config?.channel_data
        StringUtil.isNullOrEmpty(config?.channel) -> "GooglePlay"
        else -> config!!.channel
    }

    /**
     * Uses the same priority as getChannel but yields null instead of a default when both fields
     * are empty.
     */
    override fun getTweakedChannel(): String? = when {
        !TextUtils.isEmpty(config!!.channel_data) -> config!!.channel_data
        !StringUtil.isNullOrEmpty(config?.channel) -> config!!.channel
        else -> null
    }

    override fun getVersionCode(): Int =
        AppInfoUtil.getAppVersionCode(context)

    /**
     * A configured value of 0 falls back to the manifest version code; e.g. 0 with a manifest code
     * of 42 gives 42.
     */
    override fun getUpdateVersionCode(): Int = when (config!!.updateVersionCode) {
        0 -> AppInfoUtil.getAppVersionCode(context)
        else -> config!!.updateVersionCode
    }

    override fun getManifestVersionCode(): Int =
        AppInfoUtil.getAppVersionCode(context)

    override fun getManifestVersion(): String? =
        AppInfoUtil.getAppVersionName(context)

    /**
     * appId is converted to an integer, and 1807 is returned when NumberUtils cannot convert it.
     */
    override fun getAid(): Int = NumberUtils.getInteger(config!!.appId, 1807)

    override fun getAbVersion(): String? = null

    override fun getAbGroup(): String? = null

    override fun getAbFeature(): String? = null

    override fun getAbFlag(): Long = 0

    override fun getAbClient(): String? = null

    override fun getDeviceId(): String? = ""

    override fun getFeedbackAppKey(): String? = null
}
