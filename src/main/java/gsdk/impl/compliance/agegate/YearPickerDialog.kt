/*
 * Shows a year picker and hands the dialog to onConfirm, which reads the choice through
 * getSelectedYear.
 */
package gsdk.impl.compliance.agegate

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.NumberPicker
import com.bytedance.ttgame.module.compliance.impl.cookie.R
import java.util.Calendar

/** Window type 3: the player picks the year of birth. */
class YearPickerDialog(activity: Activity, onConfirm: (Dialog) -> Unit) : Dialog(activity) {
    private val picker: NumberPicker

    init {
        setContentView(R.layout.gsdk_age_gate_year_dialog)
        setTitle(R.string.gsdk_age_gate_year_title)
        setCancelable(false)
        picker = requireViewById(R.id.gsdk_age_gate_year_picker)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The range covers 121 years ending at the device's current year. A current year Y gives
        // Y-120 to Y, starting on Y.
        picker.minValue = year - 120
        picker.maxValue = year
        picker.value = year
        requireViewById<Button>(R.id.gsdk_age_gate_confirm).setOnClickListener { onConfirm(this) }
    }

    /**
     * Returns the value as shown, without checking whether the player moved the picker.
     */
    fun getSelectedYear(): Int = picker.value

    companion object {
        fun createDialog(activity: Activity, onConfirm: (Dialog) -> Unit) = YearPickerDialog(activity, onConfirm)
    }
}
