/*
 * Runs a force-upgrade check through UpgradeChecker2 and wraps the result. Each outcome is logged,
 * timed from the call, reported as one UpgradeLogInfo, then passed to the listener. The listener
 * is read when the result arrives, so setListener after checkUpgrade still takes effect, and a
 * null listener only skips forwarding. Each check gets its own UpgradeLogInfo and start time.
 */
package gsdk.impl.upgrade.DEFAULT

import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse

class UpgradeChecker {

    private var listener: UpgradeCheckListener? = null

    companion object {
    }

    fun setListener(listener: UpgradeCheckListener?) {
        this.listener = listener
    }

    /**
     * @param versionName 版本名
     */
    fun checkUpgrade(appId: String?, channel: String?, versionName: String?) {
        UpgradeLogReporter.logVersion(versionName)
        UpgradeLogger.logCheckStart(appId, channel, versionName)
        // uptimeMillis is monotonic, so durations are not skewed by wall-clock changes; the
        // difference is cast to Int for the report.
        val startTime = android.os.SystemClock.uptimeMillis()
        val upgradeLogInfo = UpgradeLogInfo()
        upgradeLogInfo.versionName = versionName
        UpgradeChecker2.getInstance().checkForceUpgrade(
            appId,
            channel,
            versionName,
            object : UpgradeCheckListener {
                override fun onUpgrade(data: UpgradeCheckResponse.Data) {
                    UpgradeLogger.logResult(data)
                    // Type 0 is rewritten before reporting and forwarding, so the listener sees
                    // maxVersion equal to the offered version and minVersion "0"; for example,
                    // version "2.1" gives the range "0" to "2.1".
                    if (data.forceUpdateType == 0) {
                        data.maxVersion = data.version
                        data.minVersion = "0"
                    }
                    upgradeLogInfo.url = data.url
                    upgradeLogInfo.success = 1
                    // updateCheckResult is 1 only here; onNoUpdate and onRetryableError report 0.
                    upgradeLogInfo.updateCheckResult = 1
                    upgradeLogInfo.duration =
                        (android.os.SystemClock.uptimeMillis() - startTime).toInt()
                    upgradeLogInfo.upgradeType = data.forceUpdateType
                    upgradeLogInfo.maxVersion = data.maxVersion
                    upgradeLogInfo.minVersion = data.minVersion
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
                    // The retry number is reported on every error, even for errors the check below
                    // keeps from the listener.
                    upgradeLogInfo.errorCount = retryNum
                    upgradeLogInfo.updateCheckResult = 0
                    UpgradeLogReporter.report(upgradeLogInfo)
                    // Only forwarded when the retry count is outside 1..5
                    if (retryNum !in 1..5) {
                        // For example, retryNum 3 is only reported, while 0 or 6 also reach the
                        // listener.
                        if (listener != null) {
                            listener!!.onRetryableError(code, message, retryNum)
                        }
                    }
                }
            })
    }
}
