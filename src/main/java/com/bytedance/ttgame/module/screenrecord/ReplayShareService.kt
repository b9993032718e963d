/*
 * Hands a recorded replay video to the share module for posting to Douyin, through either the
 * normal share flow or the behind flow. Each public share entry point surrounds one call to the
 * private doShareVideo with paired onApiEnter/onApiExit calls on moduleApiMonitor, passing the
 * module key, interface, class, method name, parameter type names and return type. doShareVideo
 * logs the request, builds a TTShareModel with anchor info and a wrapped callback, and dispatches
 * it to IShareService. It then uploads a secure event using the Retrofit that init stored in the
 * companion, so init must run before any share.
 */
package com.bytedance.ttgame.module.screenrecord

import android.app.Activity
import android.net.Uri

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.api.IReplayShareService
import com.bytedance.ttgame.module.screenrecord.secureevent.SecureEventHelper
import com.bytedance.ttgame.module.share.api.IShareService
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback
import com.bytedance.ttgame.module.share.api.entity.TTDYAnchorAppInfo
import com.bytedance.ttgame.module.share.api.entity.TTShareModel
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType

import java.io.File

import org.json.JSONObject

class ReplayShareService : IReplayShareService {

    @JvmField
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()

    /**
     * Writes to the companion, so the value is shared by every instance and the last call to init
     * wins.
     */
    fun init(iRetrofit: IRetrofit) {
        mRetrofit = iRetrofit
    }

    override fun shareVideo(
        activity: Activity,
        localPath: String,
        aid: String,
        shareId: String,
        id: Int,
        roleId: String,
        hashTag: ArrayList<String>?,
        callback: TTShareEventCallback
    ) {
        // The exit call below uses the same descriptors, but it is not in a finally block, so an
        // exception from doShareVideo skips it.
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
            "com.bytedance.ttgame.module.screenrecord.ReplayShareService",
            "shareVideo",
            arrayOf(
                "android.app.Activity",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.util.ArrayList",
                "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"),
            "void"
        )
        // The normal flow always sends an empty title and behindFlag false; isBehind false routes
        // the share to IShareService.share.
        doShareVideo(
            activity = activity,
            localPath = localPath,
            shareId = shareId,
            hashTag = hashTag,
            aid = aid,
            serverId = id,
            roleId = roleId,
            isBehind = false,
            eventCallback = callback,
            title = "",
            behindFlag = false
        )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
            "com.bytedance.ttgame.module.screenrecord.ReplayShareService",
            "shareVideo",
            arrayOf(
                "android.app.Activity",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.util.ArrayList",
                "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"),
            "void"
        )
    }

    override fun shareBehindEnable(): Boolean{
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
            "com.bytedance.ttgame.module.screenrecord.ReplayShareService",
            "shareBehindEnable",
            arrayOf(),
            "boolean"
        )

        // The !! throws if no IShareService is registered; otherwise its answer is returned
        // unchanged between the enter and exit calls.
        val shareService = ModuleManager.getService(IShareService::class.java)!!
        val bResult: Boolean = shareService.shareBehindEnable();

        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
            "com.bytedance.ttgame.module.screenrecord.ReplayShareService",
            "shareBehindEnable",
            arrayOf(),
            "boolean"
        )
        return bResult
    }

    override fun shareVideoBehind(
        activity: Activity,
        localPath: String,
        aid: String,
        shareId: String,
        id: Int,
        roleId: String,
        desText: String?,
        hashTag: ArrayList<String>?,
        useWebStyle: Boolean,
        callback: TTShareEventCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
            "com.bytedance.ttgame.module.screenrecord.ReplayShareService",
            "shareVideoBehind",
            arrayOf(
                "android.app.Activity",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.lang.String",
                "java.util.ArrayList",
                "boolean",
                "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"),
            "void"
        )
        // desText becomes the share title, and useWebStyle is passed on as behindFlag to
        // shareContentBehind.
        doShareVideo(
            activity = activity,
            localPath = localPath,
            shareId = shareId,
            hashTag = hashTag,
            aid = aid,
            serverId = id,
            roleId = roleId,
            title = desText,
            isBehind = true,
            eventCallback = callback,
            behindFlag = useWebStyle
        )
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:DEFAULT",
            "com.bytedance.ttgame.module.screenrecord.api.IReplayShareService",
            "com.bytedance.ttgame.module.screenrecord.ReplayShareService",
            "shareVideoBehind",
            arrayOf(
                "android.app.Activity",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.lang.String",
                "java.util.ArrayList",
                "boolean",
                "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"),
            "void"
        )
    }

    /**
     * Shared by both flows; isBehind selects the IShareService call and the monitoring flags, and
     * behindFlag matters only when isBehind is true.
     */
    private fun doShareVideo(
            activity: Activity,
            localPath: String,
            shareId: String,
            hashTag: ArrayList<String>?,
            aid: String,
            serverId: Int,
            roleId: String,
            isBehind: Boolean,
            eventCallback: TTShareEventCallback,
            title: String?,
            behindFlag: Boolean) {
        val logMsg = "localPath: $localPath, shareId: $shareId, hashTag: $hashTag, aid: $aid " +
                "behind: $isBehind"
        // Any path starting with "http", including "https", is used as is; any other path is
        // treated as a local file and replaced by the path of a file Uri built from it, e.g.
        // "/sdcard/r.mp4" stays "/sdcard/r.mp4".
        val isNetUrl = localPath.startsWith("http")
        // The behind flag is sent as 1/0 and the source as 0 for a URL or 1 for a local file; the
        // third argument is 0 here and 2 in ShareCallbackWrapper's result report.
        Util.debugShareMonitor("share", if (isBehind) 1 else 0, 0, if (isNetUrl) 0 else 1, 0, aid, 0, logMsg)
        Util.monitor("gsdk_replay_share", 0)
        replayShare(isBehind, shareId)
        val shareContent: TTShareModel = TTShareModel.Builder()
                .setIsOnlyShareVideo(true)
                .setVideoUrl(if (isNetUrl) localPath else Uri.fromFile(File(localPath)).path)
                .setTitle(title)
                .setShareType(TTShareItemType.DOUYIN)
                .setExtraParams(shareId)
                .setHashTag(hashTag)
                .setTTDYAnchorAppInfo(TTDYAnchorAppInfo().apply {
                    // Fixed value sent with every replay share.
                    anchorBusinessType = 10
                    gameExtra = JSONObject().apply {
                        put("aid", aid)
                        // When the core service or its config is absent, app_id falls back to an
                        // empty string instead of failing; sdk_open_id falls back the same way.
                        put("app_id", ModuleManager.getService(ICoreInternalService::class.java)?.sdkConfig?.appId ?: "")
                        // server_id is stored as a JSON number, whereas the secure event below
                        // receives it as a string.
                        put("server_id", serverId)
                        put("role_id", roleId)
                        put("share_id", shareId)
                        put("sdk_open_id", ModuleManager.getService(IGameSdkConfigService::class.java)?.uniqueId ?: "")
                    }
                })
                .setEventCallBack(ShareCallbackWrapper(isBehind, isNetUrl, aid, shareId, eventCallback))
                .build()
        if (isBehind) {
            // The !! throws if IShareService is missing, before the secure event upload is
            // reached.
            ModuleManager.getService(IShareService::class.java)!!.shareContentBehind(activity, shareContent, behindFlag)
        } else {
            ModuleManager.getService(IShareService::class.java)!!.share(activity, shareContent)
        }
        // Throws if init was never called, and only after the share has already been dispatched.
        val retrofit = mRetrofit!!
        val openId: String = ModuleManager.getService(IGameSdkConfigService::class.java)?.uniqueId ?: ""
        // Runs right after the share call returns, whatever the share's later outcome.
        SecureEventHelper.secureEventUpload(retrofit, openId, roleId, serverId.toString())
    }

    companion object {
        /**
         * Set only by init; null until then.
         */
        var mRetrofit: IRetrofit? = null
    }
}
