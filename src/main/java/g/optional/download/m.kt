/*
 * Stateless helpers shared by the download tasks: ids hashed from configs, a config's folder and
 * file name, and the copy of a task state into DownloadData. Example: a url ending in /pack.zip
 * with no file name set gives the name pack.zip.
 */
package g.optional.download

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import java.io.File

/** Task ids, file places and the conversion of a task's state for the url calls. */
class m {
    companion object a {
        /** A task is named by its task key, else by its url. */
        fun a(config: DownloadConfig): Int = (config.taskKey?.takeIf { it.isNotEmpty() } ?: config.url).hashCode()

        /**
         * Hashes the list of per-config ids, so the same configs in another order give another id.
         */
        fun a(configs: List<DownloadConfig>): Int = configs.map { a(it) }.hashCode()

        /**
         * A null info gives null; a missing error gives code 0 and an empty message.
         */
        fun a(info: DownloadStatusInfo?): DownloadData? = info?.let {
            DownloadData(
                it.currentUrl,
                it.status,
                it.progress,
                it.downloadedSize,
                it.totalSize,
                File(it.filePath ?: "", it.fileName ?: "").path,
                it.gsdkError?.code ?: 0,
                it.gsdkError?.message ?: ""
            )
        }

        /** The folder of a config: its file path, else the app's download folder. */
        fun b(config: DownloadConfig): String = config.filePath?.takeIf { it.isNotEmpty() }
            ?: defaultFolder(config.context).path

        /** The file name of a config: its own, else the url's last path segment, else the task id. */
        fun c(config: DownloadConfig): String = config.fileName?.takeIf { it.isNotEmpty() }
            ?: Uri.parse(config.url).lastPathSegment?.takeIf { it.isNotEmpty() }
            ?: a(config).toString()

        /**
         * Prefers the app's own external Downloads folder; when external storage is unavailable it
         * uses a download folder under internal files.
         */
        private fun defaultFolder(context: Context): File =
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "download")
    }
}
