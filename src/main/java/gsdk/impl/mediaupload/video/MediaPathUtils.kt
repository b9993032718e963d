/*
 * Resolves a content or file Uri to a filesystem path string, choosing the lookup from the Uri's
 * shape. getPathFromUri picks the branch. Media documents and numeric download documents become a
 * provider query, and plain content Uris are queried directly. File Uris return their own path.
 * queryDataColumn runs the single-column query that the query branches share, and the two
 * authority checks decide which document branch applies. Any other Uri yields null.
 */
package gsdk.impl.mediaupload.video

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.annotation.RequiresApi

object MediaPathUtils {
    /**
     * 通过系统的 API 来获取文件在 SD 卡中的绝对路径
     *
     * @param context 上下文
     * @param uri     文件 uri
     */
    @RequiresApi(19)
    fun getPathFromUri(context: Context, uri: Uri): String? {
        var filePath: String? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是 document 类型的 Uri，则通过 document id 来进行处理
            val documentId = DocumentsContract.getDocumentId(uri)
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                val id: String = documentId.split(":".toRegex()).toTypedArray()
                    .get(1)
                val selection = MediaStore.Video.Media._ID + "=?"
                val selectionArgs = arrayOf(id)
                val contentUri =
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                filePath = queryDataColumn(context, contentUri, selection, selectionArgs)
            } else if (isDownloadsDocument(uri) && documentId.toLongOrNull() != null) { // DownloadsProvider
                // Only a numeric document id is looked up; any other id leaves the path null.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    documentId.toLong()
                )
                filePath = queryDataColumn(context, contentUri, null, null)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // A content Uri that is not a document is queried as it is, with no selection, so the
            // provider decides which row comes first.
            filePath = queryDataColumn(context, uri, null, null)
        } else if (ContentResolver.SCHEME_FILE == uri.scheme) {
            filePath = uri.path
        }
        return filePath
    }

    /**
     * 获取数据列
     */
    private fun queryDataColumn(
        context: Context, uri: Uri, selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        var path: String? = null
        val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
        try {
            cursor = context.contentResolver.query(
                uri, projection,
                selection, selectionArgs, null
            )
            // Only the first row is read. A null cursor, an empty result or any exception from the
            // query leaves path null, because the catch block is empty, and finally still closes
            // the cursor.
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(projection[0])
                path = cursor.getString(columnIndex)
            }
        } catch (ex: java.lang.Exception) {
        } finally {
            cursor?.close()
        }
        return path
    }

    /**
     * 判断 Uri 是否为 MediaDocument 类型
     */
    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * 判断 Uri 是否为 DownloadsProvider 类型
     */
    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }
}
