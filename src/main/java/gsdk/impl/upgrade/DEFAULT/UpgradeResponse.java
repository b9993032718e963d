/*
 * Gson model of the platform upgrade reply: a status code and message plus optional data
 * describing the download, its update policy and, in PackageInfo2, the target and patch-base
 * package with checksums. UpgradeChecker2 reads code and data.url to pick a callback and hands the
 * whole UpgradeData to the listener.
 */
package gsdk.impl.upgrade.DEFAULT;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class UpgradeResponse {

    /**
     * UpgradeChecker2 treats 0 as success, 1 as no update and -10 as a marker that makes later
     * transport failures retryable; a missing key leaves 0.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    /**
     * When null, or when its url is empty, a code-0 reply is reported as no update.
     */
    @SerializedName("data")
    public UpgradeData data;

    /**
     * Unknown JSON keys are ignored and absent ones keep Java defaults of 0, false or null.
     */
    public static class UpgradeData {
        @SerializedName("url")
        public String url;

        @SerializedName("apk_type")
        public int apkType;

        @SerializedName("need_upload_entry_info")
        public boolean needUploadEntryInfo;

        @SerializedName("backup_url")
        public String backupUrl;

        @SerializedName("force_update")
        public int forceUpdate;

        @SerializedName("update_type")
        public int updateType;

        @SerializedName("url_type")
        public int urlType;

        @SerializedName("update_tips")
        public String updateTips;

        @SerializedName("is_customized_rule")
        public int isCustomizedRule;

        @SerializedName("customized_rule")
        public String customizedRule;

        @SerializedName("use_thanos")
        public int useThanos;

        @SerializedName("min_version")
        public String minVersion;

        @SerializedName("max_version")
        public String maxVersion;

        @SerializedName("is_preload")
        public boolean isPreload;

        @SerializedName("package")
        public PackageInfo2 packageInfo;

        /**
         * Builds a log string in which numeric fields are quoted and urlType appears twice; nested
         * package info comes from PackageInfo2.toString, or prints null.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "urlType='" + urlType + '\'' +
                    ", url='" + url + '\'' +
                    ", apkType='" + apkType + '\'' +
                    ", needUploadEntryInfo=" + needUploadEntryInfo +
                    ", backupUrl='" + backupUrl + '\'' +
                    ", forceUpdate='" + forceUpdate + '\'' +
                    ", updateType='" + updateType + '\'' +
                    ", urlType=" + urlType +
                    ", updateTips=" + updateTips +
                    ", isCustomizedRule=" + isCustomizedRule +
                    ", customizedRule='" + customizedRule + '\'' +
                    ", useThanos='" + useThanos + '\'' +
                    ", minVersion='" + minVersion + '\'' +
                    ", maxVersion='" + maxVersion + '\'' +
                    ", isPreload='" + isPreload + '\'' +
                    ", packageInfo='" + packageInfo + '\'' +
                    '}';
        }
    }

    /**
     * Describes the package named by package_name at two points, the target build and the patch
     * base, each by version code, version name and apk identity, plus checksums for the patch and
     * the full apk.
     */
    public static class PackageInfo2 {
        @SerializedName("package_name")
        public String packageName;

        @SerializedName("target_package_version_code")
        public int targetVersionCode;

        @SerializedName("target_package_version")
        public String targetVersion;

        @SerializedName("target_apk_identity")
        public String targetApkIdentity;

        @SerializedName("patch_base_version_code")
        public int patchBaseVersionCode;

        @SerializedName("patch_base_version")
        public String patchBaseVersion;

        @SerializedName("patch_base_apk_identity")
        public String patchBaseApkIdentity;

        // 差量包md5
        @SerializedName("patch_md5")
        public String patchMd5;

        // 差量包crc32
        @SerializedName("patch_crc32")
        public String patchCrc32;

        // 目标包md5
        @SerializedName("apk_md5")
        public String apkMd5;

        // 目标包crc32
        @SerializedName("apk_crc32")
        public String apkCrc32;

        /**
         * Declared long, so values beyond int range parse without overflow.
         */
        @SerializedName("file_length")
        public long fileLength;

        @NonNull
        @Override
        public String toString() {
            // Absent string fields print as null, since concatenation turns a null reference into
            // that text.
            return "Package{" +
                    "packageName='" + packageName + '\'' +
                    ", target_package_version_code='" + targetVersionCode + '\'' +
                    ", target_package_version='" + targetVersion + '\'' +
                    ", target_apkIdentity=" + targetApkIdentity +
                    ", patchBaseVersionCode='" + patchBaseVersionCode + '\'' +
                    ", patchBaseVersionName='" + patchBaseVersion + '\'' +
                    ", patchBaseApkIdentity='" + patchBaseApkIdentity + '\'' +
                    ", patchMd5='" + patchMd5 + '\'' +
                    ", patchCrc32='" + patchCrc32 + '\'' +
                    ", apkMd5=" + apkMd5 +
                    ", apkCrc32=" + apkCrc32 +
                    ", fileLength=" + fileLength +
                    '}';
        }
    }
}
