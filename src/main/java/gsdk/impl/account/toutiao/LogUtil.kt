/*
 * Forwards debug messages to Timber under the given tag, filling args into the message's format
 * placeholders.
 */
package gsdk.impl.account.toutiao

import timber.log.Timber

/** The bsdk account layer's log; messages take format arguments. */
object LogUtil {
    @JvmStatic
    fun d(tag: String, msg: String, vararg args: Any?) {
        Timber.tag(tag).d(msg, *args)
    }
}
