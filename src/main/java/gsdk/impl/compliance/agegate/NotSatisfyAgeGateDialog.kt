/*
 * Shown after a refusal. Its text and buttons depend on whether the refusal is still cooling, and
 * each button passes the dialog and a retry flag to onClick.
 */
package gsdk.impl.compliance.agegate

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.module.compliance.impl.cookie.R

/**
 * The player is too young. Outside a cooling period the player may answer again (retry); within
 * one only cancel is offered.
 */
class NotSatisfyAgeGateDialog(
    activity: Activity,
    limitAge: Int,
    isInCoolingPeriod: Boolean,
    onClick: (Dialog, Boolean) -> Unit
) : Dialog(activity) {
    init {
        setContentView(R.layout.gsdk_age_gate_not_satisfy_dialog)
        setCancelable(false)
        // While cooling, a fixed message is shown; otherwise the message names limitAge.
        requireViewById<TextView>(R.id.gsdk_age_gate_message).text =
            if (isInCoolingPeriod) activity.getString(R.string.gsdk_age_gate_cooling_message)
            else activity.getString(R.string.gsdk_age_gate_not_satisfy_message, limitAge)
        val retry = requireViewById<Button>(R.id.gsdk_age_gate_retry)
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        retry.visibility = if (isInCoolingPeriod) View.GONE else View.VISIBLE
        // The listener is set even when the button is hidden. A GONE view receives no taps, so
        // onClick(true) comes only when the button is visible.
        retry.setOnClickListener { onClick(this, true) }
        requireViewById<Button>(R.id.gsdk_age_gate_cancel).setOnClickListener { onClick(this, false) }
    }

    companion object {
        fun createDialog(activity: Activity, limitAge: Int, isInCoolingPeriod: Boolean, onClick: (Dialog, Boolean) -> Unit) =
            NotSatisfyAgeGateDialog(activity, limitAge, isInCoolingPeriod, onClick)
    }
}
