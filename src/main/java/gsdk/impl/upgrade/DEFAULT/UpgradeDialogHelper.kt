/*
 * Both showDialog overloads reduce their response model to a message and a forced flag. They pass
 * these to one private builder, so both check versions get the same dialog.
 */
package gsdk.impl.upgrade.DEFAULT

import android.app.Activity
import android.app.AlertDialog
import com.bytedance.ttgame.main.R
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse

/**
 * The default upgrade dialog: the update text with an upgrade button, and a later button unless
 * the update is forced. The choice goes to onChoice with the pressed button's label.
 */
object UpgradeDialogHelper {

    fun showDialog(activity: Activity, data: UpgradeResponse.UpgradeData, onChoice: (UpgradeDialogChoice, String?) -> Unit) {
        // Only forceUpdate equal to 1 counts as forced; any other value, for example 0 or 2, also
        // shows the later button.
        show(activity, data.updateTips, data.forceUpdate == 1, onChoice)
    }

    fun showDialog(activity: Activity, data: UpgradeCheckResponse.Data, onChoice: (UpgradeDialogChoice, String?) -> Unit) {
        show(activity, data.text, data.forceUpdate == 1, onChoice)
    }

    private fun show(activity: Activity, text: String?, forced: Boolean, onChoice: (UpgradeDialogChoice, String?) -> Unit) {
        // The label is read once and passed to onChoice as the same text shown on the button.
        val confirm = activity.getString(R.string.gsdk_upgrade_confirm)
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.gsdk_upgrade_title)
            .setMessage(text)
            .setCancelable(false)
            .setPositiveButton(confirm) { _, _ -> onChoice(UpgradeDialogChoice.CONFIRM, confirm) }
        if (!forced) {
            val cancel = activity.getString(R.string.gsdk_upgrade_cancel)
            builder.setNegativeButton(cancel) { _, _ -> onChoice(UpgradeDialogChoice.CANCEL, cancel) }
        }
        builder.show()
    }
}
