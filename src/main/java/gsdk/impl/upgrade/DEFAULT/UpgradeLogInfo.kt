/*
 * Mutable record of one upgrade check, filled in by UpgradeChecker and passed to
 * UpgradeLogReporter.
 */
package gsdk.impl.upgrade.DEFAULT

/**
 * 升级检查对应打点信息
 */
class UpgradeLogInfo {
    var versionName: String? = null
    var url: String? = null
    var errorMsg: String? = null
    /**
     * -1 means not yet set; UpgradeChecker writes 1 for upgrade and no-update results and 0 for
     * errors.
     */
    var success: Int? = -1
    var errorCode: Int? = 0
    var errorCount: Int? = 0
    /**
     * Stays -1 until a result arrives, then becomes 1 when an upgrade is offered and 0 otherwise.
     */
    var updateCheckResult: Int? = -1
    var duration: Int? = 0
    var upgradeType: Int? = -1
    var minVersion: String? = "0"
    var maxVersion: String? = ""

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
                ", upgrageType=$upgradeType" +
                ", minVersion='$minVersion'" +
                ", maxVersion='$maxVersion'" +
                "}"
    }
}
