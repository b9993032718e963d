/*
 * Starts an UploadTask for the given params, path and listener.
 */
package gsdk.impl.mediaupload.DEFAULT

object MediaTaskLauncher {
    @JvmStatic
    fun start(params: UploadParams?, path: String, listener: UploadListener) {
        UploadTask(params, path, listener).execute()
    }
}
