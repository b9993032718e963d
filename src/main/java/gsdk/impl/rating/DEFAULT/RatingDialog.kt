/*
 * Builds a modal rating prompt that shows the app's icon and label and offers cancel and submit
 * buttons. Tapping outside does not close it. Showing, dismissing and both button clicks are
 * passed on to an optional callback. Cancel dismisses before it reports the click, while submit
 * reports the click before it dismisses.
 */
package gsdk.impl.rating.DEFAULT

import android.app.Dialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.ttgame.module.rating.api.IRatingViewCallback
import com.bytedance.ttgame.module.rating.impl.R

class RatingDialog(context: Context) : Dialog(context, R.style.gsdk_rating_Dialog),
    View.OnClickListener

{
    // May be null or replaced at any time; RatingManager clears it on an old dialog before
    // dismissing it, so that dialog's events stop reaching the manager.
    private var callback: IRatingViewCallback?  = null

    init {
        // The layout must be set before initViews, because every lookup there uses !! and would
        // throw if the views were missing.
        setContentView(R.layout.gsdk_rating_default_dialog)
        setCanceledOnTouchOutside(false)
        initViews()
    }

    fun setCallback(callback: IRatingViewCallback?) {
        this.callback = callback
    }

    private fun initViews() {
        val iconImg = findViewById<ImageView>(R.id.icon_app)!!
        iconImg.setImageDrawable(getAppIcon(context))
        val titleTx = findViewById<TextView>(R.id.dialog_title)!!
        titleTx.text = context.getString(R.string.gsdk_rating_content, getAppName(context))

        val cancelBtn = findViewById<Button>(R.id.cancel)!!
        cancelBtn.setOnClickListener(this)
        val sunmitBtn = findViewById<Button>(R.id.submit)!!
        sunmitBtn.setOnClickListener(this)
    }

    // Reads the label through the package's labelRes; any exception, such as a labelRes of 0 when
    // the label is a plain string, falls through to an empty name.
    private fun getAppName(context: Context): String {
        try {
            val packageInfo = context.applicationContext.packageManager
                .getPackageInfo(context.packageName, 0)
            return context.resources.getString(packageInfo.applicationInfo!!.labelRes)
        } catch (e: Exception) {
        }
        return ""
    }

    // Only NameNotFoundException is caught; the null it returns leaves the icon view without an
    // image.
    private fun getAppIcon(context: Context): Drawable? {
        return try {
            val pm: PackageManager = context.getApplicationContext().getPackageManager()
            val applicationInfo: ApplicationInfo =
                pm.getApplicationInfo(context.packageName, 0)

            return pm.getApplicationIcon(applicationInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    override fun show() {
        super.show()
        if (callback != null){
            callback!!.onShow()
        }
    }

    override fun dismiss() {
        super.dismiss()
        if (callback != null){
            callback!!.onDismiss()
        }
    }

    // Views are looked up again and compared by identity with the clicked view. For cancel the
    // callback gets onDismiss and then onCancelBtnClick; for submit it gets onSubmitBtnClick and
    // then onDismiss.
    override fun onClick(view: View?) {
        val cancelBtn = findViewById<Button>(R.id.cancel)
        val submitBtn = findViewById<Button>(R.id.submit)
        when (view){
            cancelBtn -> {
                this.dismiss()
                if (callback != null){
                    callback!!.onCancelBtnClick()
                }
            }
            submitBtn -> {
                if (callback != null) {
                    callback!!.onSubmitBtnClick()
                }
                this.dismiss()
            }
        }
    }

    // Overwrites the title built in initViews; RatingManager calls it with a title sent by the
    // server.
    fun setDialogTitle(title : String){
        val titleTx = findViewById<TextView>(R.id.dialog_title)!!
        titleTx.text = title
    }
}
