/*
 * Runs an app upgrade check through two protocol paths, V1 and V2, and turns a server reply into a
 * callback, a dialog or a hand-off to subclass upgrade code. tryForceUpgrade and tryForceUpgradeV2
 * start a check. On an upgrade, the reply is stored in checkResponse or checkResponseV2, the
 * matching use flag is set, the registered IUpgradeCallBack is told, and then the custom dialog UI
 * or the default dialog is shown. In the default dialog, confirm calls the abstract startUpgrade
 * or startUpgradeV2, and cancel goes to cancelUpgrade, which picks the path from the flags.
 * startForceUpgrade needs an earlier V1 reply, while startForceUpgradeV2 runs its own check when
 * no V2 reply is stored.
 */
package com.bytedance.ttgame.module.upgrade

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.upgrade.api.ICustomDialogUI
import com.bytedance.ttgame.module.upgrade.api.IUpgradeCallBack
import com.bytedance.ttgame.module.upgrade.api.IUpgradeService
import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse
import com.bytedance.ttgame.rocketapi.IRocketApi
import gsdk.impl.upgrade.DEFAULT.UpgradeCallback
import gsdk.impl.upgrade.DEFAULT.UpgradeCheckListener
import gsdk.impl.upgrade.DEFAULT.UpgradeChecker
import gsdk.impl.upgrade.DEFAULT.UpgradeChecker2
import gsdk.impl.upgrade.DEFAULT.UpgradeCheckerDetailed
import gsdk.impl.upgrade.DEFAULT.UpgradeDialogChoice
import gsdk.impl.upgrade.DEFAULT.UpgradeDialogHelper
import gsdk.impl.upgrade.DEFAULT.UpgradeLogInfo
import gsdk.impl.upgrade.DEFAULT.UpgradeLogReporter
import gsdk.impl.upgrade.DEFAULT.UpgradeLogger
import gsdk.impl.upgrade.DEFAULT.UpgradeResponse
import gsdk.impl.upgrade.DEFAULT.DeviceInfoUtil
import timber.log.Timber

/**
 * Subclasses supply the actual upgrade through startUpgrade and startUpgradeV2. The state below is
 * written by the check callbacks and read by the dialog, force-start and cancel methods.
 */
abstract class BaseUpgradeService : IUpgradeService {

    /**
     * Written only by startGsdkUpgrade from the SDK config, then copied into the V1 reply's
     * channelId before startUpgrade, replacing the channel id the server sent.
     */
    private var channel: String? = null
    protected var mCallBack: IUpgradeCallBack? = null
    /**
     * Assigned only by the V1 onUpgrade callback; reading it earlier throws, which is why
     * startForceUpgrade checks isInitialized.
     */
    protected lateinit var checkResponse : UpgradeCheckResponse.Data
    /**
     * Assigned by the V2 onUpgrade callback in either startGsdkUpgradeV2 or startForceUpgradeV2,
     * but only the first of these also sets useUpgradeV2.
     */
    protected lateinit var checkResponseV2 : UpgradeResponse.UpgradeData
    protected var mICustomDialogUI: ICustomDialogUI? = null

    /**
     * These flags only ever go from false to true; cancelUpgrade uses them to choose which stored
     * reply to read, and runs both paths if both are set.
     */
    protected var useUpgradeV1 = false
    protected var useUpgradeV2 = false

    override fun setUpgradeCallBack(callback: IUpgradeCallBack?) {
        Timber.i("UpgradeService, setUpgradeCallBack, callback = $callback")
        mCallBack = callback
    }

    override fun setCustomDialog(customDialog: ICustomDialogUI?) {
        // Once set, every later reply goes to this UI instead of the default dialog, and the
        // force-start methods pass it to startUpgrade and startUpgradeV2.
        mICustomDialogUI = customDialog
    }

    override fun tryForceUpgrade(ctx: Activity) {
        Timber.i("UpgradeService, start tryForceUpgrade")
        startGsdkUpgrade(ctx)
    }

    override fun tryForceUpgradeV2(ctx: Activity) {
        Timber.i("UpgradeService, start tryForceUpgradeV2")
        startGsdkUpgradeV2(ctx)
    }

    private fun startGsdkUpgradeV2(ctx: Activity) {
        // Subclass language setup runs before the config is read and before any dialog can be
        // shown.
        changeLanguage(ctx)
        // The config service is taken as present; the !! throws if ModuleManager or getSdkConfig
        // returns null.
        val config = ModuleManager.getService(IMainInternalService::class.java)!!.getSdkConfig()

        val checker = UpgradeCheckerDetailed()
        checker.setListener(object : UpgradeCallback {
            override fun onUpgrade(data: UpgradeResponse.UpgradeData) {
                checkResponseV2 = data
                useUpgradeV2 = true
                // The V2 reply is mapped to the same result type as V1, but the channel comes from
                // the local config, the seventh argument is fixed at 1 and the last is false;
                // forceUpdate 1 becomes true, and any other value, such as 0, becomes false.
                val result = UpgradeCheckResult(
                    config!!.getChannelOp(), data.url,
                    data.backupUrl, data.urlType, data.updateTips, data.forceUpdate == 1,
                    1, data.packageInfo.targetVersion,
                    data.minVersion, data.maxVersion, false
                )

                Timber.i("UpgradeService, tryForceUpgradeV2 success")
                // The callback is told before the dialog, so it gets the result even when the
                // default dialog returns early because the activity is finishing.
                mCallBack?.onUpgradeSuccess(result)

                if (mICustomDialogUI != null) {
                    mICustomDialogUI?.customDialog(result)
                } else {
                    showDefaultDialogV2(ctx, data)
                }
            }

            // No update is reported through onUpgradeFailed with -380002, so callers tell it apart
            // from request errors (-380003) by the code.
            override fun onNoUpdate() {
                notForceUpgrade(ctx.application)
                Timber.i("UpgradeService, tryForceUpgradeV2 not need upgrade")
                mCallBack?.onUpgradeFailed(GSDKError(-380002, "not need upgrade"))
            }

            override fun onRetryableError(errorCode: Int, errorMsg: String?, errorCount: Int) {
                notForceUpgrade(ctx.application)
                // Only the log line depends on the network state; in both branches the callback
                // gets -380003 with the checker's code and message.
                val curnetNetworkType = ModuleManager.getService(IRocketApi::class.java)!!.getCurrentNetState(ctx)
                if (curnetNetworkType == -1 || curnetNetworkType == 0) {
                    mCallBack?.onUpgradeFailed(GSDKError(-380003,"upgrade request error", errorCode, errorMsg))
                    Timber.e("UpgradeService, tryForceUpgradeV2 error, errorCode: -2, errorMsg: $errorMsg")
                } else {
                    mCallBack?.onUpgradeFailed(GSDKError(-380003,"upgrade request error", errorCode, errorMsg))
                    Timber.e("UpgradeService, tryForceUpgradeV2 error, errorCode: $errorCode, errorMsg: $errorMsg")
                }
            }
        })

        // Channel, app id, two int and two string device values, then two empty strings: the same
        // order startForceUpgradeV2 passes to checkPlatformUpgrade.
        checker.checkUpgradeDetailed(
            config!!.appId,
            config.getChannelOp(),
            DeviceInfoUtil.getIntInfo(ctx),
            DeviceInfoUtil.getIntInfo(ctx),
            DeviceInfoUtil.getStringInfo(ctx),
            DeviceInfoUtil.getStringInfo(ctx),
            "",
            ""
        )
    }

    private fun startGsdkUpgrade(ctx: Activity) {
        changeLanguage(ctx)
        val config = ModuleManager.getService(IMainInternalService::class.java)!!.getSdkConfig()

        // Stored so showDefaultDialog and startForceUpgrade can later copy it into the reply's
        // channelId.
        channel = config!!.getChannelOp()
        val uid = DeviceInfoUtil.getStringInfo(ctx)
        val checker = UpgradeChecker()
        checker.setListener(object : UpgradeCheckListener {
            override fun onUpgrade(data: UpgradeCheckResponse.Data) {
                checkResponse = data
                useUpgradeV1 = true
                // forceUpdate and antiHijacking become true only when equal to 1; for example,
                // forceUpdate 2 yields false.
                val result = UpgradeCheckResult(
                    data.channelId, data.url,
                    data.bakUrl, data.urlType, data.text, data.forceUpdate == 1, data.forceUpdateType,
                    data.version, data.minVersion,
                    data.maxVersion, data.antiHijacking == 1
                )

                Timber.i("UpgradeService, tryForceUpgrade success")
                mCallBack?.onUpgradeSuccess(result)

                if (mICustomDialogUI != null) {
                    mICustomDialogUI?.customDialog(result)
                } else {
                    showDefaultDialog(ctx, data)
                }
            }

            override fun onNoUpdate() {
                notForceUpgrade(ctx.application)
                Timber.i("UpgradeService, tryForceUpgrade not need upgrade")
                mCallBack?.onUpgradeFailed(GSDKError(-380002, "not need upgrade"))
            }

            override fun onRetryableError(errorCode: Int, errorMsg: String, errorCount: Int) {
                notForceUpgrade(ctx.application)
                Timber.e("UpgradeService, tryForceUpgrade error, errorCode: $errorCode, errorMsg: $errorMsg")
                mCallBack?.onUpgradeFailed(GSDKError(-380003,"upgrade request error", errorCode, errorMsg))
            }
        })

        checker.checkUpgrade(
            config!!.getChannelOp(),
            config.appId, uid
        )
    }

    /**
     * Empty hook; both try paths call it first.
     */
    open fun changeLanguage(ctx: Activity) {}

    /**
     * ui defaults to null, so the dialog confirm paths call this without a custom UI, while the
     * force-start methods pass mICustomDialogUI.
     */
    abstract fun startUpgrade(
        activity: Activity,
        data: UpgradeCheckResponse.Data,
        ui: ICustomDialogUI? = null
    )

    abstract fun startUpgradeV2(
        activity: Activity,
        data: UpgradeResponse.UpgradeData,
        ui: ICustomDialogUI? = null
    )

    protected fun showDefaultDialogV2(
        ctx: Activity,
        data: UpgradeResponse.UpgradeData
    ) {
        // A finishing activity gets no dialog and no upgrade start; the callback has already been
        // notified by then.
        if (ctx.isFinishing) {
            return
        }

        // A preloaded reply skips the dialog and starts the upgrade directly, with no dialog
        // choice reported.
        if (data.isPreload) {
            startUpgradeV2(ctx, data)
        } else {
            // Only CONFIRM and CANCEL act; any other click type does nothing.
            UpgradeDialogHelper.showDialog(ctx, data) { clickType, label -> when (clickType) {
                UpgradeDialogChoice.CONFIRM -> {
                    startUpgradeV2(ctx, data)
                    // checkResponseV2 was assigned by onUpgrade before this dialog opened; for a
                    // non-forced reply a confirm is reported as false, while cancelUpgradeV2
                    // reports true.
                    if (checkResponseV2!!.forceUpdate != 1) {
                        UpgradeLogReporter.instance.reportDialogChoice(false)
                    }
                }
                UpgradeDialogChoice.CANCEL -> {
                    cancelUpgrade()
                }
                else -> {}
            }
            }
        }
    }

    protected fun showDefaultDialog(ctx: Activity, data: UpgradeCheckResponse.Data) {
        if (ctx.isFinishing) {
            return
        }

        UpgradeDialogHelper.showDialog(ctx, data) {clickType, label ->
            when (clickType) {
            UpgradeDialogChoice.CONFIRM -> {
                // Overwrites the server's channel id with the config channel saved in
                // startGsdkUpgrade.
                data.channelId = channel
                startUpgrade(ctx, data)
                if (checkResponse!!.forceUpdate != 1) {
                    UpgradeLogReporter.instance.reportDialogChoice(false)
                }
            }
            UpgradeDialogChoice.CANCEL -> {
                cancelUpgrade()
            }
            else -> {}
        }}
    }

    /**
     * This reads checkResponse, so it does nothing until a V1 check has reported an upgrade.
     */
    override fun startForceUpgrade(ctx: Activity) {
        if (!::checkResponse.isInitialized) {
            return
        }
        // Past the guard, the channel is re-applied the same way as in the default dialog's
        // confirm path.
        UpgradeLogger.instance.logStart()
        checkResponse!!.channelId = channel
        Timber.i("UpgradeService, startForceUpgrade")
        startUpgrade(ctx, checkResponse, mICustomDialogUI)
        if (checkResponse!!.forceUpdate != 1) {
            UpgradeLogReporter.instance.reportDialogChoice(false)
        }
    }

    override fun startForceUpgradeV2(ctx: Activity) {
        UpgradeLogger.instance.logStart()
        Timber.i("UpgradeService, startForceUpgradeV2")

        // A stored V2 reply starts the upgrade at once; otherwise a fresh check runs through the
        // UpgradeChecker2 instance and starts the upgrade when that check reports one.
        if (::checkResponseV2.isInitialized) {
            startUpgradeV2(ctx, checkResponseV2, mICustomDialogUI)
        } else {
            val intInfo1 = DeviceInfoUtil.getIntInfo(ctx)
            val intInfo2 = DeviceInfoUtil.getIntInfo(ctx)
            val stringInfo1 = DeviceInfoUtil.getStringInfo(ctx)
            val stringInfo2 = DeviceInfoUtil.getStringInfo(ctx)

            val requestBuilder = ModuleManager.getService(IMainInternalService::class.java)!!.getSdkConfig()
            // The duration in the report is measured from here, for example start 10000 and reply
            // at 10350 gives 350.
            val startTime = SystemClock.uptimeMillis()
            val startInfo = UpgradeLogInfo()
            UpgradeChecker2.getInstance().checkPlatformUpgrade(
                requestBuilder!!.getChannelOp(),
                requestBuilder.appId,
                intInfo1, intInfo2,
                stringInfo1, stringInfo2,
                "", "",
                object : UpgradeCallback {
                    override fun onUpgrade(data: UpgradeResponse.UpgradeData) {
                        // Unlike startGsdkUpgradeV2, this does not set useUpgradeV2, notify
                        // mCallBack or show a dialog, so a later cancelUpgrade skips the V2 path
                        // for this reply.
                        checkResponseV2 = data
                        startUpgradeV2(ctx, checkResponseV2, mICustomDialogUI)
                    }

                    // No-update and error results only feed the log report; mCallBack is not told.
                    override fun onNoUpdate() {
                        UpgradeLogger.instance.logNoUpdate()
                        //记录
                        startInfo.success = 1
                        startInfo.duration =
                            (SystemClock.uptimeMillis() - startTime).toInt()
                        startInfo.updateCheckResult = 0
                        UpgradeLogReporter.instance.report(startInfo)
                    }

                    override fun onRetryableError(errorCode: Int, errorMsg: String, errorCount: Int) {
                        UpgradeLogger.instance.logError(errorCode, errorMsg)
                        //记录
                        startInfo.success = 0
                        startInfo.duration =
                            (SystemClock.uptimeMillis() - startTime).toInt()
                        startInfo.errorCode = errorCode
                        startInfo.errorMsg = errorMsg
                        startInfo.errorCount = errorCount
                        startInfo.updateCheckResult = 0
                        UpgradeLogReporter.instance.report(startInfo)
                    }
                })
        }

        // If no reply was stored before the call, this reports only when the check's callback has
        // already stored one by the time this line runs.
        if (::checkResponseV2.isInitialized && checkResponseV2.forceUpdate != 1) {
            UpgradeLogReporter.instance.reportDialogChoice(false)
        }
    }

    override fun cancelUpgrade() {
        // With both flags set, both paths log a cancel; with neither set, nothing happens.
        if (useUpgradeV1) {
            cancelUpgradeV1()
        }

        if (useUpgradeV2) {
            cancelUpgradeV2()
        }
    }

    private fun cancelUpgradeV1() {
        Timber.i("UpgradeService, cancelUpgrade")

        UpgradeLogger.instance.logCancel()

        // checkResponse is initialized here because useUpgradeV1 is set only right after it is
        // assigned.
        if (checkResponse.forceUpdate != 1) {
            UpgradeLogReporter.instance.reportDialogChoice(true)
        }
    }

    private fun cancelUpgradeV2() {
        Timber.i("UpgradeService, cancelUpgradeV2")

        UpgradeLogger.instance.logCancel()

        // Reached only after startGsdkUpgradeV2's callback assigned checkResponseV2 and then set
        // useUpgradeV2.
        if (checkResponseV2!!.forceUpdate != 1) {
            UpgradeLogReporter.instance.reportDialogChoice(true)
        }
    }

    fun onRelease() {
        // Only the callback is dropped; stored replies, flags and the custom dialog UI stay set.
        mCallBack = null
    }


    /**
     * Hook called with the application context on a no-update result and on check errors in both
     * try paths; it is empty by default.
     */
    open fun notForceUpgrade(context: Context) {

    }

}
