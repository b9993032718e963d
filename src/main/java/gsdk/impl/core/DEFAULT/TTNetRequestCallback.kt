/*
 * Writes one debug line under the gsdk_net tag each time TTNet reports that a request has ended,
 * giving the URL, the status and the duration in milliseconds.
 */
package gsdk.impl.core.DEFAULT

import com.bytedance.ttnet.TTNetInit
import timber.log.Timber

/**
 * Logs each finished network request.
 */
class TTNetRequestCallback : TTNetInit.RequestCallback {
    override fun onRequestEnd(url: String, status: Int, durationMs: Long) {
        Timber.tag("gsdk_net").d("%s -> %d in %dms", url, status, durationMs)
    }
}
