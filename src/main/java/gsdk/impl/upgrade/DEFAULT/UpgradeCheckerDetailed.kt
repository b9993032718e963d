/*
 * Runs a platform upgrade check through UpgradeChecker2 with device and signing details, then
 * logs, times and reports each outcome as an UpgradeLogInfoV2 before handing it to the listener.
 * It mirrors UpgradeChecker, but the data is passed on unchanged and the report carries the target
 * version from the package info instead of an upgrade type. The listener is read when the result
 * arrives, not when the check starts.
 */
package gsdk.impl.upgrade.DEFAULT

class UpgradeCheckerDetailed {

    private var listener: UpgradeCallback? = null

    companion object {
    }

    fun setListener(listener: UpgradeCallback?) {
        this.listener = listener
    }

    /**
     * 获取升级信息
     *
     * @param appId
     * @param channel
     * @param versionCode
     * @param osApi
     * @param versionName
     * @param accessKey
     * @param signature
     * @param did
     */
    fun checkUpgradeDetailed(
        appId: String?,
        channel: String?,
        versionCode: Int?,
        osApi: Int?,
        versionName: String?,
        accessKey: String?,
        signature: String?,
        did: String?
    ) {
        UpgradeLogReporter.logVersion(versionName)
        UpgradeLogger.logCheckStart(appId, channel, versionName)
        val startTime = android.os.SystemClock.uptimeMillis()
        val upgradeLogInfo = UpgradeLogInfoV2()
        upgradeLogInfo.versionName = versionName
        val upgradeChecker2 = UpgradeChecker2.getInstance()
        // Channel comes before appId in this call. versionCode and osApi must be non-null; the !!
        // throws NullPointerException after the start has already been logged and before any check
        // begins.
        upgradeChecker2.checkPlatformUpgrade(
            channel, appId, versionCode!!, osApi!!,
            versionName, accessKey, signature, did, object : UpgradeCallback {
                override fun onUpgrade(data: UpgradeResponse.UpgradeData) {
                    UpgradeLogger.logResult(data)
                    upgradeLogInfo.url = data.url
                    upgradeLogInfo.success = 1
                    upgradeLogInfo.updateCheckResult = 1
                    upgradeLogInfo.duration =
                        (android.os.SystemClock.uptimeMillis() - startTime).toInt()
                    // The target version comes from the package info, while min and max versions
                    // come from the data itself.
                    upgradeLogInfo.targetVersionName = data.packageInfo.targetVersion
                    upgradeLogInfo.minVersion = data.minVersion
                    upgradeLogInfo.maxVersion = data.maxVersion
                    UpgradeLogReporter.report(upgradeLogInfo)
                    if (listener != null) {
                        listener!!.onUpgrade(data)
                    }
                }

                override fun onNoUpdate() {
                    UpgradeLogger.logNoUpdate()
                    upgradeLogInfo.success = 1
                    upgradeLogInfo.duration =
                        (android.os.SystemClock.uptimeMillis() - startTime).toInt()
                    // A no-update result still counts as success 1, with updateCheckResult 0
                    // telling it apart from an upgrade.
                    upgradeLogInfo.updateCheckResult = 0
                    UpgradeLogReporter.report(upgradeLogInfo)
                    if (listener != null) {
                        listener!!.onNoUpdate()
                    }
                }

                override fun onRetryableError(code: Int, message: String, retryNum: Int) {
                    UpgradeLogger.logError(code, message)
                    upgradeLogInfo.success = 0
                    upgradeLogInfo.duration =
                        (android.os.SystemClock.uptimeMillis() - startTime).toInt()
                    upgradeLogInfo.errorCode = code
                    upgradeLogInfo.errorMsg = message
                    // Every error is reported with its retry number, including errors the check
                    // below keeps from the listener.
                    upgradeLogInfo.errorCount = retryNum
                    upgradeLogInfo.updateCheckResult = 0
                    UpgradeLogReporter.report(upgradeLogInfo)
                    // Only forwarded when the retry count is outside 1..5
                    if (retryNum !in 1..5) {
                        // For example, retryNum 5 stops here after reporting, while 0 or 6 reach
                        // the listener.
                        if (listener != null) {
                            listener!!.onRetryableError(code, message, retryNum)
                        }
                    }
                }
            })
    }
}
