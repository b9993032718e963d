/*
 * Runs an age check and reports true or false through an IAgeGateCallback. A call first checks the
 * status cached in AgeGateStatus, and only when that check fails does it ask the server. A loading
 * dialog stays up during the request and is dismissed on either outcome. The server's window type
 * picks a date picker, an age confirmation, a year picker or an immediate pass, while a cooling
 * period goes straight to the rejection dialog. Passing answers are saved and return true; failing
 * ones open NotSatisfyAgeGateDialog, whose retry reopens the same picker and whose other button
 * returns false.
 */
package gsdk.impl.compliance.agegate

import android.app.Activity
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateCallback
import com.bytedance.ttgame.sdk.module.pojo.CommonLoadingDialog
import java.util.Calendar

/**
 * 年龄门禁对外接口管理类
 */
object AgeGateWithUIManager {
    private const val TAG = "AgeGateWithUIManager"

    /**
     * Entry point, callable from Java as a static method. When the cached status passes, the
     * result comes back synchronously; otherwise it comes later from a dialog or server callback.
     */
    @JvmStatic
    fun ageGateWithUI(activity: Activity?, callback: IAgeGateCallback?) {
        // The loading dialog is shown only for a live activity, and every path below checks the
        // same condition before dismissing it.
        if (activity != null && !activity.isFinishing) {
            CommonLoadingDialog.showDialog(activity)
        }

        AgeGateLog.logDebug(TAG, "ageGateWithUI -> activity:$activity, callback:$callback")

        // A passing cached status skips both the network and the UI, so the same user is not asked
        // again.
        if (AgeGateStatus.checkAgeGateStatus(true, AgeGateStatus.getCurrentStatusCode().toString())) {
            AgeGateLog.logDebug(TAG, "ageGateWithUI -> current age gate status is true, so do nothing")
            if (activity != null && !activity.isFinishing) {
                CommonLoadingDialog.dissmissDialog(activity)
            }
            callback?.onResult(true)
            return
        }

        queryAgeGateStatus(activity, callback)
    }

    /**
     * Retry from the network error dialog also enters here, and that path does not show the
     * loading dialog again.
     */
    private fun queryAgeGateStatus(activity: Activity?, callback: IAgeGateCallback?) {
        // 发起请求查询年龄门禁信息，再根据返回的结果进行处理
        AgeGateStatus.requestAgeGateStatus(true, object : AgeGateCheckCallbackInterface {
            override fun onSuccess(currentTimestamp: Long, windowType: Int, limitAge: Int, isInCoolingPeriod: Boolean) {
                AgeGateLog.logDebug(TAG, "ageGateWithUI -> onSuccess, currentTimestamp:$currentTimestamp, windowType:$windowType, limitAge:$limitAge, isInCoolingPeriod:$isInCoolingPeriod")

                if (activity != null && !activity.isFinishing) {
                    CommonLoadingDialog.dissmissDialog(activity)
                }

                // A cooling period takes priority over the window type. The dialog offers no
                // retry, and no reopen function is passed.
                if (isInCoolingPeriod) {
                    AgeGateLog.logDebug(TAG, "ageGateWithUI -> current is in cooling period")
                    showNotSatisfyAgeGateDialog(activity, limitAge, windowType.toString(), callback, true)
                } else {
                    // Window types 1 to 5 are reported before their dialog opens. An unknown type
                    // is neither reported nor saved.
                    when (windowType) {
                        1 -> {
                            AgeGateReporter.reportWindowType(true, 1.toString())
                            showDateSelectDialog(activity, currentTimestamp, limitAge, callback)
                        }
                        2 -> {
                            AgeGateReporter.reportWindowType(true, 2.toString())
                            showAgeConfirmDialog(activity, currentTimestamp, limitAge, callback)
                        }
                        3 -> {
                            AgeGateReporter.reportWindowType(true, 3.toString())
                            showYearSelectDialog(activity, currentTimestamp, limitAge, callback)
                        }
                        // Types 4 and 5 show no dialog here and pass at once, so no status is
                        // saved for them.
                        4 -> {
                            AgeGateReporter.reportWindowType(true, 4.toString())
                            processCheckBoxType(callback)
                        }
                        5 -> {
                            AgeGateReporter.reportWindowType(true, 5.toString())
                            processCheckBoxType(callback)
                        }
                        else -> {
                            AgeGateLog.logDebug(TAG, "ageGateWithUI -> window type is not match any type dialog, windowType:$windowType")
                            // 如果没有匹配的窗口类型，则直接当做有权限处理
                            callback?.onResult(true)
                        }
                    }
                }
            }

            // A null error still logs, because every field is read through a safe call.
            override fun onFail(e: GSDKError?) {
                if (activity != null && !activity.isFinishing) {
                    CommonLoadingDialog.dissmissDialog(activity)
                }
                AgeGateLog.logDebug(TAG, "ageGateWithUI -> onFail, code:${e?.code}, message:${e?.message}, extraErrorCode:${e?.extraErrorCode}, extraErrorMessage:${e?.extraErrorMessage}")

                showNetworkErrorDialog(activity, callback)
            }

        })
    }

    private fun processCheckBoxType(callback: IAgeGateCallback?) {
        // 勾选类型的弹窗直接返回有权限
        AgeGateLog.logDebug(TAG, "processCheckBoxType")
        callback?.onResult(true)
    }

    /**
     * The timestamp is taken as seconds and multiplied to milliseconds. Only years are compared:
     * with limitAge 18, a selected year of currentYear - 18 passes and currentYear - 17 fails,
     * whatever the month of birth.
     */
    private fun showYearSelectDialog(activity: Activity?, timestamp: Long, limitAge: Int, callback: IAgeGateCallback?) {
        AgeGateLog.logDebug(TAG, "showYearSelectDialog")

        activity?.let {
            YearPickerDialog.createDialog(it) { dialog ->
                val dialog = dialog as YearPickerDialog
                val year = dialog.getSelectedYear()
                AgeGateReporter.reportDialogConfirm(true, 3.toString())

                // A year of zero or less delivers no result and saves nothing. The dialog just
                // closes and the callback stays pending.
                if (year > 0) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = timestamp * 1000
                    val currentYear = calendar.get(Calendar.YEAR)
                    // 选择的年份不晚于当前年份减去限制年龄，说明满足年龄要求
                    if (year <= currentYear - limitAge) {
                        AgeGateLog.logDebug(TAG, "showYearSelectDialog -> selectedYear:$year, currentYear:$currentYear, result:true")
                        AgeGateStatus.saveAgeGateStatus(true, true, 3.toString())
                        callback?.onResult(true)
                    } else {
                        AgeGateLog.logDebug(TAG, "showYearSelectDialog -> selectedYear:$year, currentYear:$currentYear, result:false")
                        // Cooling is read before the negative result is saved, so this answer's
                        // own save cannot change what the rejection dialog shows. During cooling,
                        // no new "no" is written.
                        val isInCoolingPeriod = AgeGateStatus.isInCoolingPeriod()
                        // The method reference matches the reopen function type, so a retry
                        // rebuilds this year picker with the same limitAge and callback.
                        showNotSatisfyAgeGateDialog(activity, limitAge, 3.toString(), callback, isInCoolingPeriod, ::showYearSelectDialog)
                        if (!isInCoolingPeriod) {
                            AgeGateStatus.saveAgeGateStatus(false, true, 3.toString())
                        }
                    }
                } else {
                    AgeGateLog.logDebug(TAG, "showYearSelectDialog -> have not select year, selectedYear:$year")
                }
                dialog.dismiss()
            }.show()
        }
    }

    /**
     * Retry is the only action wired here. Each click dismisses the dialog and starts a new query,
     * which can bring the user back here on another failure.
     */
    private fun showNetworkErrorDialog(activity: Activity?, callback: IAgeGateCallback?) {
        AgeGateLog.logDebug(TAG, "showNetworkErrorDialog")

        activity?.let {
            NetworkErrorDialog.createDialog(it) { dialog ->
                AgeGateLog.logDebug(TAG, "showNetworkErrorDialog -> click retry")
                dialog.dismiss()
                // 点击重试按钮后，关闭窗口再次尝试获取年龄门禁信息
                queryAgeGateStatus(activity, callback)
            }.show()
        }
    }

    private fun showAgeConfirmDialog(activity: Activity?, timestamp: Long, limitAge: Int, callback: IAgeGateCallback?) {
        AgeGateLog.logDebug(TAG, "showAgeConfirmDialog, activity:$activity")

        activity?.let {
            // The dialog decides over/under itself from limitAge, so the timestamp is not used in
            // this method. Unlike the two pickers, it dismisses before handling the answer.
            AgeConfirmDialog.createDialog(it, limitAge) { dialog, isOverAgeLimit ->
                AgeGateLog.logDebug(TAG, "showAgeConfirmDialog -> isOverAgeLimit:$isOverAgeLimit")
                dialog.dismiss()
                AgeGateReporter.reportDialogConfirm(true, 2.toString())
                if (isOverAgeLimit) {
                    AgeGateStatus.saveAgeGateStatus(isOverAgeLimit, true, 2.toString())
                    callback?.onResult(true)
                } else {
                    val isInCoolingPeriod = AgeGateStatus.isInCoolingPeriod()
                    showNotSatisfyAgeGateDialog(activity, limitAge, 2.toString(), callback, isInCoolingPeriod, ::showAgeConfirmDialog)
                    if (!isInCoolingPeriod) {
                        // 不满足年龄且不在冷却期，记录“否”结果
                        AgeGateStatus.saveAgeGateStatus(isOverAgeLimit, true, 2.toString())
                    }
                }
            }.show()
        }
    }

    private fun showDateSelectDialog(activity: Activity?, timestamp: Long, limitAge: Int, callback: IAgeGateCallback?) {
        AgeGateLog.logDebug(TAG, "showDateSelectDialog, activity:$activity")

        activity?.let {
            DatePickerDialog.createDialog(it) { dialog ->
                val dialog = dialog as DatePickerDialog
                // Both sides are cut to whole seconds before comparing. The picker value is in
                // milliseconds, while the server timestamp is in seconds and goes through
                // milliseconds for computeLimitTimestamp.
                val selectedTimestamp = dialog.getSelectedTimestamp() / 1000
                val limitedTimestamp = computeLimitTimestamp(timestamp * 1000, limitAge) / 1000
                AgeGateReporter.reportDialogConfirm(true, 1.toString())

                // A birth date equal to the cutoff passes. With limitAge 18, the cutoff is today's
                // month and day, 18 years back, at the current time of day.
                if (selectedTimestamp <= limitedTimestamp) {
                    AgeGateLog.logDebug(TAG, "showDateSelectDialog -> selectedTimestamp:$selectedTimestamp, limitedTimestamp:$limitedTimestamp, result:true")
                    AgeGateStatus.saveAgeGateStatus(true, true, 1.toString())
                    callback?.onResult(true)
                } else {
                    AgeGateLog.logDebug(TAG, "showDateSelectDialog -> selectedTimestamp:$selectedTimestamp, limitedTimestamp:$limitedTimestamp, result:false")
                    val isInCoolingPeriod = AgeGateStatus.isInCoolingPeriod()
                    showNotSatisfyAgeGateDialog(activity, limitAge, 1.toString(), callback, isInCoolingPeriod, ::showDateSelectDialog)
                    if (!isInCoolingPeriod) {
                        AgeGateStatus.saveAgeGateStatus(false, true, 1.toString())
                    }
                }
                dialog.dismiss()
            }.show()
        }
    }

    /**
     * Public, so other code can show the rejection dialog directly. With the defaults there is no
     * cooling text and retry has nothing to reopen.
     */
    fun showNotSatisfyAgeGateDialog(
        activity: Activity?,
        limitAge: Int,
        windowType: String,
        callback: IAgeGateCallback?,
        isInCoolingPeriod: Boolean = false,
        function: ((activity: Activity?, timestamp: Long, limitAge: Int, callback: IAgeGateCallback?) -> Unit)? = null
    ) {
        AgeGateLog.logDebug(TAG, "showNotSatisfyAgeGateDialog")
        // A null activity returns before any dialog or report, and the callback is never called.
        activity ?: return

        NotSatisfyAgeGateDialog.createDialog(
            activity,
            limitAge,
            isInCoolingPeriod
        ) { dialog, isRetryButton ->
            AgeGateLog.logDebug(TAG, "showNotSatisfyAgeGateDialog -> isRetryButton:$isRetryButton")
            if (isRetryButton) {
                // The retry state is cleared before the reopen, so the reopened dialog starts from
                // a cleared state.
                AgeGateStatus.updateRetryState(false)
                // Retry reopens the dialog that rejected the user. The timestamp argument is
                // AgeGateStatus.getAgeValue(), the server clock as of now. When function is null,
                // retry only resets the retry state and shows nothing.
                function?.invoke(activity, AgeGateStatus.getAgeValue(), limitAge, callback)
            } else {
                // Only the non-retry button ends the flow with false. A retry leaves the callback
                // pending for the reopened dialog.
                callback?.onResult(false)
                AgeGateReporter.reportNotSatisfyCancel(true, windowType)
            }

            dialog.dismiss()
        }.show()
        // This runs right after show(), whichever button is later pressed.
        AgeGateReporter.reportNotSatisfyShown(true, windowType)
    }

    /**
     * Calendar.set changes only year, month and day, so hour, minute, second and millisecond carry
     * over from the input. Calendar.getInstance() is lenient by default, so a 29 February input
     * whose target year is not a leap year becomes 1 March.
     */
    private fun computeLimitTimestamp(timestamp: Long, limitAge: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        calendar.set(calendar.get(Calendar.YEAR) - limitAge, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        return calendar.timeInMillis
    }

}
