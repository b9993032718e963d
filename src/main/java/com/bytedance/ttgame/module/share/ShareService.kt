/*
 * Turns a TTShareModel into the share SDK's ShareContent and hands it to ShareSdk, either straight
 * to a target or through DimSharePanel. Every share path goes through toShareContent, which first
 * runs startSdk, so whichever share comes first starts the SDK. The SDK reports back through the
 * content's event callback, which builds a GSDKError and passes a TTShareResult to the model's
 * listener. Activity and permission results from the host go to ShareSdk unchanged.
 */
package com.bytedance.ttgame.module.share

import android.app.Activity
import android.content.Intent
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.share.api.IShareService
import com.bytedance.ttgame.module.share.api.entity.TTShareModel
import com.bytedance.ttgame.module.share.api.entity.TTShareResult
import com.bytedance.ttgame.module.share.utils.ShareUtils
import com.bytedance.ug.sdk.share.ShareSdk
import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback
import com.bytedance.ug.sdk.share.api.entity.ShareContent
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType
import gsdk.impl.share.DEFAULT.DimSharePanel
import gsdk.impl.share.DEFAULT.ShareMonitorAdapter

/**
 * The share module's service over the share SDK, which it starts on the first share with the
 * app id and the module's monitor. The short-video channel's extras go with every share
 * (ShareUtils); the panel's dim comes from the game's config "share_panel_dim_amount".
 */
class ShareService : IShareService {
    /**
     * Set only after ShareSdk.init returns, so if init throws the flag stays false and the next
     * share tries again.
     */
    @Volatile
    private var sdkStarted = false

    override fun share(activity: Activity, content: TTShareModel) {
        ShareSdk.share(activity, content.hostFragment, toShareContent(activity, content, false, false))
    }

    override fun shareContentBehind(activity: Activity, content: TTShareModel, behindFlag: Boolean) {
        ShareSdk.share(activity, content.hostFragment, toShareContent(activity, content, true, behindFlag))
    }

    /** The server's setting "share_behind_enable", off until it says otherwise. */
    override fun shareBehindEnable(): Boolean =
        ModuleManager.getService(ICacheService::class.java)?.optBoolean("share_behind_enable", false) ?: false

    override fun showPanel(activity: Activity, content: TTShareModel) {
        val shareContent = toShareContent(activity, content, false, false)
        // Read after toShareContent, so the SDK is already started. A missing config gives a null
        // dim, which DimSharePanel receives as it is.
        val dimAmount = config()?.rawConfig?.optString("share_panel_dim_amount", "")
        ShareSdk.showPanel(DimSharePanel(activity, dimAmount), activity, content.hostFragment, shareContent)
    }

    override fun handleShareResultOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ShareSdk.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        activity: Activity?, requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        ShareSdk.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * behind and webStyle are copied onto the content: share passes false for both, and
     * shareContentBehind passes true and its own flag.
     */
    private fun toShareContent(activity: Activity, model: TTShareModel, behind: Boolean, webStyle: Boolean): ShareContent {
        startSdk(activity)
        return ShareContent().apply {
            // Maps by constant name, so each TTShareItemType in use needs a ShareChannelType of
            // the same name or valueOf throws. A null type leaves the channel null.
            channel = model.shareType?.let { ShareChannelType.valueOf(it.name) }
            panelId = model.panelId
            title = model.title
            text = model.text
            imageUrl = model.imageUrl
            imagePath = model.localImagePath
            targetUrl = model.targetUrl
            videoUrl = model.videoUrl
            extraParams = ShareUtils.setExtraInfo(model.extraParams, model.hashTag, model.microAppInfo, model.anchorAppInfo)
            this.behind = behind
            this.webStyle = webStyle
            eventCallback = ShareEventCallback { result ->
                val success = result.errorCode == ShareSdk.SUCCESS
                // On success the main code becomes 0 with message "success", while the extra
                // fields still carry the SDK's own code and message. On failure the SDK's code and
                // message fill both pairs, so an SDK code of 5 gives code 5 and extraErrorCode 5.
                val error = GSDKError(
                    if (success) 0 else result.errorCode,
                    if (success) "success" else result.errorMsg,
                    result.errorCode,
                    result.errorMsg
                )
                model.eventCallBack?.onShareResultEvent(TTShareResult(error, result.detailErrorCode))
            }
        }
    }

    /**
     * Synchronized so that two first shares started on different threads don't both init the SDK.
     */
    @Synchronized
    private fun startSdk(activity: Activity) {
        if (!sdkStarted) {
            ShareSdk.init(activity.applicationContext, config()?.appId ?: "", ShareMonitorAdapter())
            sdkStarted = true
        }
    }

    /**
     * Null when the main internal service isn't registered, which is why callers read it through
     * safe calls.
     */
    private fun config() = ModuleManager.getService(IMainInternalService::class.java)?.sdkConfig
}
