/*
 * Shows a yes/no dialog whose message includes limitAge, then hands both the dialog and the answer
 * to onAnswer.
 */
package gsdk.impl.compliance.agegate

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.module.compliance.impl.cookie.R

/** Window type 2: the player answers whether they are at least limitAge years old. */
class AgeConfirmDialog(activity: Activity, limitAge: Int, onAnswer: (Dialog, Boolean) -> Unit) : Dialog(activity) {
    init {
        setContentView(R.layout.gsdk_age_gate_confirm_dialog)
        // Back presses and outside taps do not close it, so the player must press one of the two
        // buttons.
        setCancelable(false)
        requireViewById<TextView>(R.id.gsdk_age_gate_message).text =
            activity.getString(R.string.gsdk_age_gate_confirm_message, limitAge)
        // The dialog is not dismissed here; onAnswer receives it and decides when to close it.
        requireViewById<Button>(R.id.gsdk_age_gate_yes).setOnClickListener { onAnswer(this, true) }
        requireViewById<Button>(R.id.gsdk_age_gate_no).setOnClickListener { onAnswer(this, false) }
    }

    companion object {
        fun createDialog(activity: Activity, limitAge: Int, onAnswer: (Dialog, Boolean) -> Unit) =
            AgeConfirmDialog(activity, limitAge, onAnswer)
    }
}
