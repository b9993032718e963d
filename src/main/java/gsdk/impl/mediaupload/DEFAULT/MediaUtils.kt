/*
 * Helper functions for the media upload module. They turn a picked file path into an
 * AccessImageResult with its Uri, size, MIME type and pixel dimensions. They also send tracking
 * events and per-image statistics through the main internal service obtained from ModuleManager.
 * trackUploadEvent feeds sendLog, and the two report functions feed the private map builders at
 * the end.
 */
package gsdk.impl.mediaupload.DEFAULT

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.mediaupload.api.AccessImageResult

import java.io.File
import java.util.LinkedHashMap

import org.json.JSONObject

/**
 * 上报图片相关的统计数据
 */
internal fun reportImageStats(eventName: String, imageUuid: String, taskId: String?, imageWidth: Int?, imageHeight: Int?) {
    sendItfStats(eventName, imageUuid, taskId, imageWidth, imageHeight)
}

/**
 * 上报多张图片相关的统计数据
 */
internal fun reportImagesStats(eventName: String, imageUuids: Array<String>?, taskId: String?, imageWidth: Int?, imageHeight: Int?) {
    sendItfStatsBatch(eventName, imageUuids, taskId, imageWidth, imageHeight)
}

/**
 * 构建返回结果
 * @param result 结果URI
 */
internal fun buildAccessImageResult(context: Context, result: String?): AccessImageResult? {

    if (result == null) {
        return null
    }

    val file = File(result)
    // A plain path such as "/x/a.png" parses with no scheme, so it is wrapped as a FileProvider
    // content Uri from Android Q up, or as a file Uri below that. A string that already has a
    // scheme, such as a content Uri, is kept.
    var uri: Uri? = Uri.parse(result)
    if (uri == null || TextUtils.isEmpty(uri.scheme)) {
        uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val authority = context.packageName + ".mediafileprovider"
            FileProvider.getUriForFile(
                context, authority, file
            )
        } else {
            Uri.fromFile(file)
        }
    }

    // 图片宽高
    val options = BitmapFactory.Options()
    // Only the header is read, so no bitmap is allocated; if result is not a decodable file path,
    // outWidth and outHeight are -1.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(result, options)
    val width = options.outWidth
    val height = options.outHeight

    val mimeType = ContentUriUtils.getMimeType(context, uri)
    // The extension is taken from the Uri text, for example "png" for a name ending ".png".
    val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
    // File.length returns 0 when result does not name an existing file.
    val fileSize = file.length()

    return AccessImageResult(
        0,
        "",
        uri.toString(),
        result,
        width,
        height,
        mimeType,
        extension,
        fileSize
    )
}

internal fun trackUploadEvent(action: String, result: Boolean, errorCode: Int, errorMessage: String) {
    // Failures also go to ErrorReporter, and the logged event records status 1 for success or 0
    // for failure.
    if (!result) {
        ErrorReporter.report(errorCode, errorMessage)
    }
    // 上报事件日志
    val stats = JSONObject()
    stats.put("status", if (result) 1 else 0)
    stats.put("error_code", errorCode)
    stats.put("error_msg", errorMessage)
    sendLog(action, stats)
}

/**
 * 调用日志记录
 * @param event
 * @param stat
 */
internal fun sendLog(event: String, stat: JSONObject) {
    // Nothing is sent if the service is not registered.
    ModuleManager.getService(IMainInternalService::class.java)
        ?.sendLog(event, stat)
}

/**
 * 上报单张图片的统计数据
 */
private fun sendItfStats(eventName: String, imageUuid: String, taskId: String?, imageWidth: Int?, imageHeight: Int?) {
    LinkedHashMap<String, Any>().also {
        it["image_uuid"] = imageUuid
        // A null task id is sent as "" and null sizes as 0, so the map always has all four keys.
        it["task_id"] = taskId ?: ""
        it["image_width"] = imageWidth ?: 0
        it["image_height"] = imageHeight ?: 0
        ModuleManager.getService(IMainInternalService::class.java)!!.sendItfStatistics(eventName, it)
    }
}

/**
 * 上报多张图片的统计数据
 */
private fun sendItfStatsBatch(eventName: String, imageUuids: Array<String>?, taskId: String?, imageWidth: Int?, imageHeight: Int?) {
    LinkedHashMap<String, Any>().also {
        // The image_uuids key is left out when the array is null.
        if (imageUuids != null) {
            it["image_uuids"] = imageUuids
        }
        it["task_id"] = taskId ?: ""
        it["image_width"] = imageWidth ?: 0
        it["image_height"] = imageHeight ?: 0
        ModuleManager.getService(IMainInternalService::class.java)!!.sendItfStatistics(eventName, it)
    }
}
