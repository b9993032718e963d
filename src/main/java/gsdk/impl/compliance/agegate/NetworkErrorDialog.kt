/*
 * Shows a dialog titled with the network error text that offers only a retry button. onRetry
 * receives the dialog, which this class never dismisses itself.
 */
package gsdk.impl.compliance.agegate

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import com.bytedance.ttgame.module.compliance.impl.cookie.R

/** The age-gate rules could not be asked; the player can only retry. */
class NetworkErrorDialog(activity: Activity, onRetry: (Dialog) -> Unit) : Dialog(activity) {
    init {
        setContentView(R.layout.gsdk_age_gate_network_error_dialog)
        setTitle(R.string.gsdk_account_network_error)
        // Back presses and outside taps are ignored, so retry is the only way out of this dialog.
        setCancelable(false)
        requireViewById<Button>(R.id.gsdk_age_gate_retry).setOnClickListener { onRetry(this) }
    }

    companion object {
        fun createDialog(activity: Activity, onRetry: (Dialog) -> Unit) = NetworkErrorDialog(activity, onRetry)
    }
}
