/*
 * Read by p: c, e and h when the monitor is set up, a, d, f and g for its header, and b on each
 * event.
 */
package g.optional.download

import android.content.Context

/** What the downloader's monitor is told about the app. */
interface q {
    /** The app's version code (an Int or a Long). */
    fun a(): Any

    /** The device id; empty before it is known. */
    fun b(): String

    /** The app id. */
    fun c(): String

    /** The tag of the host SDK. */
    fun d(): String

    /**
     * The context handed to the monitor's init.
     */
    fun e(): Context?

    /** The app's version name. */
    fun f(): String?

    fun g(): String

    /** The monitor's report domains; null keeps the defaults. */
    fun h(): Array<String>?
}
