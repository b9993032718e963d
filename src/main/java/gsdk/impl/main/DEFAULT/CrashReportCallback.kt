/*
 * The contract crash protection works through: the portraits of crashes to catch, the SDK version,
 * a crash type code, and a notice after each catch.
 */
package gsdk.impl.main.DEFAULT

import com.bytedance.platform.godzilla.common.f

/**
 * What crash protection asks of the SDK: the portraits of crashes to catch, and who to tell.
 */
interface CrashReportCallback {
    fun getCrashPortraits(): List<f>
    fun getSdkVersion(): String
    fun onCrashCatchSucceed(crashPortrait: f)
    fun getCrashType(): Int
}
