/*
 * Record of one detailed upgrade check, filled in by UpgradeCheckerDetailed; it holds a target
 * version name where UpgradeLogInfo holds an upgrade type.
 */
package gsdk.impl.upgrade.DEFAULT

class UpgradeLogInfoV2 {
    var versionName: String? = null
    var url: String? = null
    var errorMsg: String? = null
    /**
     * Starts at -1 like updateCheckResult; the callbacks set both to 1 or 0.
     */
    var success: Int? = -1
    var errorCode: Int? = 0
    var errorCount: Int? = 0
    var updateCheckResult: Int? = -1
    var duration: Int? = 0
    var targetVersionName: String? = ""
    var minVersion: String? = "0"
    var maxVersion: String? = ""

    /**
     * Unlike UpgradeLogInfo, this prints the versions without quotes.
     */
    override fun toString(): String {
        return "UpgradeLogInfo{" +
                "versionName='$versionName'" +
                ", url='$url'" +
                ", isSuccess=$success" +
                ", errorCode=$errorCode" +
                ", errorMsg='$errorMsg'" +
                ", errorCount=$errorCount" +
                ", updateCheckResult=$updateCheckResult" +
                ", duration=$duration" +
                ", targetVersionName=$targetVersionName" +
                ", minVersion=$minVersion" +
                ", maxVersion=$maxVersion" +
                "}"
    }
}
