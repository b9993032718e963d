/*
 * Runs one rating prompt at a time and keeps the activity, the caller's callback and the dialog as
 * state that each showRating call overwrites. showRating replaces any earlier dialog and then
 * fetches the config asynchronously, and the dialog is shown only once that request finishes. The
 * manager is the dialog's own callback: it logs clicks, passes every event to the caller, and
 * after submit opens the app store page for this package.
 */
package gsdk.impl.rating.DEFAULT

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.rating.api.IRatingViewCallback
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import timber.log.Timber

class RatingManager : IRatingViewCallback {
    private var activity: Activity? = null
    private val logTag: String = "gsdk_rating"
    private var callback: IRatingViewCallback? = null
    private var dialog: RatingDialog? = null

    fun getDialog(): RatingDialog? {
        return dialog
    }

    /**
     * The old dialog's callback is cleared before dismissing it, so its onDismiss is not passed on
     * to the new caller.
     */
    fun showRating(activity: Activity, callback: IRatingViewCallback) {
        this.activity = activity
        this.callback = callback
        val oldDialog = this.dialog
        if (oldDialog != null) {
            oldDialog.setCallback(null)
            oldDialog.dismiss()
        }
        this.dialog = RatingDialog(activity)
        dialog?.setCallback(this)
        fetchConfig()
    }

    /**
     * When the call succeeds and isSuccess is true, a non-empty title replaces the default and the
     * dialog is shown. A network failure shows the dialog with its default title. An HTTP error or
     * an isSuccess of false shows nothing. getDialog is read when the response arrives, so a newer
     * dialog from a later showRating call is the one that gets updated.
     */
    private fun fetchConfig() {
        val httpService = ModuleManager.getService(IRetrofitService::class.java)!!
        httpService.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
            .create(RatingApi::class.java)
            .getRatingConfig(true)
            .enqueue(object : Callback<RatingResponse> {
                override fun onResponse(call: Call<RatingResponse>?, response: SsResponse<RatingResponse>?) {
                    if (response != null && response.isSuccessful && response.body().isSuccess) {
                        val ratingResponse = response.body().data
                        val title = ratingResponse?.title ?: ""
                        if (!TextUtils.isEmpty(title)) {
                            getDialog()?.setDialogTitle(title)
                        }
                        showDialogIfActivityAlive()
                    }
                }

                override fun onFailure(call: Call<RatingResponse>?, e1: Throwable?) {
                    showDialogIfActivityAlive()
                }
            })
    }

    private fun showDialogIfActivityAlive() {
        val currentActivity = activity
        // Showing a dialog whose activity is finishing or destroyed can fail with a bad window
        // token, so both cases are skipped.
        if (currentActivity == null || currentActivity.isFinishing || currentActivity.isDestroyed) {
            return
        }
        getDialog()?.show()
    }

    fun hideDialog() {
        dialog?.dismiss()
    }

    override fun onShow() {
        super.onShow()
        callback?.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
        callback?.onDismiss()
    }

    override fun onCancelBtnClick() {
        Timber.tag(logTag).i("Click Cancel Button")
        callback?.onCancelBtnClick()
    }

    /**
     * Inside the dialog's onClick this runs before dismiss, so the store is opened while the
     * dialog is still showing.
     */
    override fun onSubmitBtnClick() {
        Timber.tag(logTag).i("Click Submit Button")
        callback?.onSubmitBtnClick()
        jumpToMarket()
    }

    private fun jumpToMarket() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=${activity?.applicationContext?.packageName}")
        val marketPackage: String = MarketUtil.getMarketPackage()
        // A non-empty package from MarketUtil pins the intent to that store; otherwise any app
        // that handles market URIs may open it.
        if (!TextUtils.isEmpty(marketPackage)) {
            intent.setPackage(marketPackage)
        }
        val currentActivity = activity
        if (currentActivity != null) {
            if (canResolveIntent(currentActivity, intent)) {
                Timber.tag(logTag).i("jump to app market. packageName: " + marketPackage)
                currentActivity.startActivity(intent)
            } else {
                Timber.tag(logTag).w("cannot ResolveIntent, so cannot jump to market. packageName: " + marketPackage)
            }
        }
    }

    /**
     * Returns true only if at least one activity matches with MATCH_DEFAULT_ONLY. An exception
     * from the query is logged and treated as no match, so startActivity runs only after a match
     * is found.
     */
    private fun canResolveIntent(context: Context, intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        return try {
            val queryIntentActivities = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            queryIntentActivities != null && queryIntentActivities.size > 0
        } catch (throwable: Throwable) {
            Timber.tag(logTag).w("queryIntentActivities has error, error: " + throwable.message)
            false
        }
    }
}
