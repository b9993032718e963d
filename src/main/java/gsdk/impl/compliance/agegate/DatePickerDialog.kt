/*
 * Shows a date picker that stops at today, then hands the dialog to onConfirm, which can read the
 * chosen day through getSelectedTimestamp.
 */
package gsdk.impl.compliance.agegate

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.DatePicker
import com.bytedance.ttgame.module.compliance.impl.cookie.R
import java.util.Calendar

/** Window type 1: the player enters the date of birth. */
class DatePickerDialog(activity: Activity, onConfirm: (Dialog) -> Unit) : Dialog(activity) {
    private val picker: DatePicker

    init {
        setContentView(R.layout.gsdk_age_gate_date_dialog)
        setTitle(R.string.gsdk_age_gate_date_title)
        setCancelable(false)
        picker = requireViewById(R.id.gsdk_age_gate_date_picker)
        // Future days cannot be picked; no lower limit is set here.
        picker.maxDate = System.currentTimeMillis()
        requireViewById<Button>(R.id.gsdk_age_gate_confirm).setOnClickListener { onConfirm(this) }
    }

    /** The chosen day at midnight, device time zone, in milliseconds. */
    fun getSelectedTimestamp(): Long {
        val calendar = Calendar.getInstance()
        // clear() zeroes the hour, minute, second and millisecond fields, which
        // Calendar.getInstance() would otherwise carry over from the current time.
        calendar.clear()
        // Both DatePicker and Calendar count months from zero, so the month passes straight
        // through. For example, the fifth of March in year Y is set as (Y, 2, 5).
        calendar.set(picker.year, picker.month, picker.dayOfMonth)
        return calendar.timeInMillis
    }

    companion object {
        fun createDialog(activity: Activity, onConfirm: (Dialog) -> Unit) = DatePickerDialog(activity, onConfirm)
    }
}
