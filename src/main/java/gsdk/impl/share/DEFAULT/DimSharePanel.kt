/*
 * Share panel that dims the screen behind its window by an amount given as text.
 */
package gsdk.impl.share.DEFAULT

import android.app.Activity
import android.os.Bundle
import com.bytedance.ug.sdk.share.impl.ui.panel.GeneralSharePanel

class DimSharePanel(
    activity: Activity,
    private val dimAmount: String?
) : GeneralSharePanel(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate; null or blank text skips dimming, and non-numeric text throws
        // NumberFormatException.
        dimAmount?.takeIf { it.isNotBlank() }?.let { value ->
            window!!.setDimAmount(value.trim().toFloat())
        }
    }
}
