/*
 * Runs a headless fragment that lets the user pick an image from the document picker or take one
 * with the camera, optionally crops it, and sends the outcome back through a ResultReceiver passed
 * in its arguments. Picking starts in onCreate via readArguments. The picker, camera or cropper
 * reports back to onActivityResult, which either chains into startCrop or sends a Bundle carrying
 * "file_path" and then removes the fragment. filePath and resultUri are shared across these steps:
 * createImageFile sets filePath to the file the camera or cropper writes. Both are saved in
 * onSaveInstanceState so a recreated fragment can still finish.
 */
package gsdk.impl.mediaupload.DEFAULT

import android.app.Activity
import android.app.Fragment
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ResultReceiver
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.mediaupload.R
import com.canhub.cropper.CropImage

import java.io.File
import java.io.IOException

import kotlin.random.Random

import timber.log.Timber

internal class MediaAccessFragment : Fragment() {

    companion object {

        /**
         * 裁剪页面的请求码
         */
        private const val ADD_IMAGE_FROM_PLUGIN = 203

        /**
         * 相机的请求码
         */
        private const val REQUEST_PHOTO_FROM_CAMERA = 603

        /**
         * 相册的请求码
         */
        private const val ADD_IMAGE_FROM_GALLERY = 604

        /**
         * 创建实例
         * @param argument 构造参数
         */
        @JvmStatic
        fun newInstance(argument: Bundle): MediaAccessFragment {
            val fragment = MediaAccessFragment()
            // Callers must put "result_receiver" in the Bundle, because the fragment calls it with
            // !!. The other keys read later ("need_crop", "aspect_x", "aspect_y", "source_type")
            // fall back to true, 1, 1 and 1, which is the gallery.
            fragment.arguments = argument
            return fragment
        }
    }

    /**
     * 回调
     */
    private var resultReceiver: ResultReceiver? = null

    /**
     * 调起时选取图片的Uri
     */
    private var resultUri: Uri? = null

    /**
     * 调起时选取图片的文件路径
     */
    private var filePath: String? = null

    /**
     * 图片裁剪参数
     */
    private var aspectX: Int? = null
    /**
     * Both default to 1 when the argument is absent, giving a square crop; startCrop also falls
     * back to 1 while they are still null.
     */
    private var aspectY: Int? = null

    /**
     * 是否需要裁剪
     */
    private var needCrop = true

    /**
     * Must match the authority of a FileProvider declared in the app manifest, otherwise
     * FileProvider.getUriForFile throws. It is computed when the fragment is constructed, so the
     * main internal service must already be registered or the !! throws.
     */
    private val authority =
        ModuleManager.getService(IMainInternalService::class.java)!!.appContext.packageName + ".mediafileprovider"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag("{gsdk_mediaupload}").d("MediaAccessFragment onCreate")

        // Picking starts straight from onCreate, unless the fragment is being restored, in which
        // case the picker is already open and only the saved state is read back.
        if (savedInstanceState != null) {
            // Without reading back file_path and result_uri, a camera or crop result delivered to
            // the recreated fragment would have no output file to report.
            filePath = savedInstanceState.getString("file_path")
            resultUri = savedInstanceState.getParcelable("result_uri")
            // These are the same argument reads as readArguments, minus launching a picker, so no
            // second picker opens.
            resultReceiver = arguments.getParcelable("result_receiver")
            needCrop = arguments.getBoolean("need_crop", true)
            aspectX = arguments.getInt("aspect_x", 1)
            aspectY = arguments.getInt("aspect_y", 1)
            return
        }
        readArguments()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera or cropper may run long enough for the system to destroy this fragment;
        // onCreate restores these two values.
        outState.putString("file_path", filePath)
        outState.putParcelable("result_uri", resultUri)
    }

    /**
     * 结果接收
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The receiver gets this empty Bundle on cancel, on any other result code, or when the
        // gallery returns no data.
        val bundle = Bundle()

        // 请求的结果
        if (resultCode == Activity.RESULT_OK) {
            // The receiver sees the requestCode of the last activity, so a cropped result arrives
            // as ADD_IMAGE_FROM_PLUGIN (203), not as the camera or gallery code.
            when (requestCode) {
                // 从插件选择图片(crop)的回调
                ADD_IMAGE_FROM_PLUGIN -> {
                    // filePath here is the crop output file created by createImageFile inside
                    // startCrop, not the source image.
                    bundle.putString("file_path", filePath)
                }

                // 从相册选择图片(已经由文件选择返回了Uri)
                ADD_IMAGE_FROM_GALLERY -> {
                    trackUploadEvent("upload_pic_click_phone_photo_lib", true, 0, "")
                    if (intent?.data == null) {
                        // 无返回
                    } else {
                        resultUri = intent.data!!
                        // 需要裁剪就走裁图
                        if (needCrop) {
                            // Returning early keeps the fragment in place, so the crop result
                            // comes back here under ADD_IMAGE_FROM_PLUGIN.
                            startCrop(resultUri!!)
                            return
                        } else {
                            // If the path cannot be resolved, the Bundle carries no file_path key.
                            filePath = FilePathResolver.resolvePath(activity!!, resultUri!!)
                            if (filePath != null) {
                                bundle.putString("file_path", filePath)
                            }
                        }
                    }
                }

                // 调取相机
                REQUEST_PHOTO_FROM_CAMERA -> {
                    trackUploadEvent("upload_pic_click_phone_shoot", true, 0, "")
                    if (needCrop) {
                        // launchCamera set resultUri to the EXTRA_OUTPUT target, or it was
                        // restored after recreation; if it is null, the receiver gets is_uri_empty
                        // instead of a crop.
                        val uri = resultUri
                        if (uri == null) {
                            sendResult(REQUEST_PHOTO_FROM_CAMERA, null)
                            removeSelf()
                            return
                        }
                        startCrop(uri)
                        return
                    } else {
                        // filePath points to the file the camera wrote through EXTRA_OUTPUT.
                        bundle.putString("file_path", filePath)
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            when (requestCode) {
                ADD_IMAGE_FROM_GALLERY -> {
                    // A cancel only records a failed tracking event with the fixed code -180011;
                    // the receiver still gets an empty Bundle below.
                    val errorStr = resources.getString(R.string.gsdk_mediaupload_media_access_cancel)
                    trackUploadEvent(
                        "upload_pic_click_phone_photo_lib",
                        false,
                        -180011,
                        errorStr
                    )
                }

                REQUEST_PHOTO_FROM_CAMERA -> {
                    val errorStr = resources.getString(R.string.gsdk_mediaupload_media_access_cancel)
                    trackUploadEvent(
                        "upload_pic_click_phone_shoot",
                        false,
                        -180011,
                        errorStr
                    )
                }
            }
        }
        // 回调处理结果
        resultReceiver!!.send(requestCode, bundle)
        removeSelf()
    }

    /**
     * 读取构造参数
     */
    private fun readArguments() {
        // Any source_type other than 1 or 2 launches nothing, and no result is sent.
        resultReceiver = arguments.getParcelable("result_receiver")
        needCrop = arguments.getBoolean("need_crop", true)
        aspectX = arguments.getInt("aspect_x", 1)
        aspectY = arguments.getInt("aspect_y", 1)
        // 1: 相册, 2: 相机
        when (arguments.getInt("source_type", 1)) {
            1 -> {
                pickImageFromGallery()
            }
            2 -> {
                launchCamera()
            }
        }
    }

    /**
     * 调用系统相机
     */
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The intent is made explicit to prefer the first camera activity belonging to a system
        // app; if none has FLAG_SYSTEM, the implicit intent is used as is.
        val list = activity!!.packageManager.queryIntentActivities(intent, 0)
        list.firstOrNull { it.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
            ?.let {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                intent.component = ComponentName(it.activityInfo.packageName, it.activityInfo.name)
            }
        try {
            // Creating the file also sets filePath, which onActivityResult later returns for the
            // camera result.
            createImageFile("jpg")?.let {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                        resultUri = FileProvider.getUriForFile(
                            activity, authority, it
                        )
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    else -> {
                        // 从文件中创建uri
                        resultUri = Uri.fromFile(it)
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri)
            } ?: run {
                Timber.tag("{gsdk_mediaupload}").w("file create fail")
                // If the output file cannot be set up, the receiver gets an empty Bundle under the
                // camera request code and the fragment removes itself.
                resultReceiver!!.send(REQUEST_PHOTO_FROM_CAMERA, Bundle())
                removeSelf()
                return
            }
        } catch (e: IOException) {
            Timber.tag("{gsdk_mediaupload}").w(e.localizedMessage)
            resultReceiver!!.send(REQUEST_PHOTO_FROM_CAMERA, Bundle())
            removeSelf()
            return
        }
        // Checking first means a missing camera activity is reported as an empty result rather
        // than an ActivityNotFoundException.
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            startActivityForResult(intent, REQUEST_PHOTO_FROM_CAMERA)
        } else {
            Timber.tag("{gsdk_mediaupload}").w("no activity found for camera")
            resultReceiver!!.send(REQUEST_PHOTO_FROM_CAMERA, Bundle())
            removeSelf()
        }
    }

    /**
     * The crop is written to a fresh temp file that keeps the source extension; when
     * ContentUriUtils reports "png" the output ends in ".png", and with no extension it ends in
     * ".jpg".
     */
    private fun startCrop(uri: Uri) {
        // 使用源图片的后缀
        val imageExt = ContentUriUtils.getFileExtension(activity, uri)
            .takeIf { !it.isNullOrEmpty() }
            ?: "jpg" // 如果后缀名为空，那么给默认值
        var outputUri: Uri? = null
        try {
            createImageFile(imageExt)?.let {
                when {
                    // A FileProvider Uri is built only from Android R up; below that, a file Uri
                    // is passed to the cropper.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                        outputUri = FileProvider.getUriForFile(
                            context, authority, it
                        )
                    }
                    else -> {
                        // 从文件中创建uri
                        outputUri = Uri.fromFile(it)
                    }
                }
            } ?: run {
                Timber.tag("{gsdk_mediaupload}").w("file create fail")
                // If no output file can be made, the uncropped source is returned instead, as its
                // resolved path under ADD_IMAGE_FROM_PLUGIN.
                sendResult(ADD_IMAGE_FROM_PLUGIN, uri)
                removeSelf()
                return
            }
        } catch (e: IOException) {
            Timber.tag("{gsdk_mediaupload}").w(e.localizedMessage)
            sendResult(ADD_IMAGE_FROM_PLUGIN, uri)
            removeSelf()
            return
        }
        // start(activity, this) routes the crop result to this fragment's onActivityResult.
        // Missing aspect values give a 1:1 ratio, and the output is compressed as PNG.
        CropImage.activity(uri)
            .setOutputUri(outputUri)
            .setBackgroundColor(Color.argb(0, 0, 0, 0))
            .setAspectRatio(aspectX ?: 1, aspectY ?: 1)
            .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
            .start(activity!!, this)
    }

    private fun sendResult(requestCode: Int, uri: Uri?) {
        val bundle = Bundle()
        // A null Uri is flagged with is_uri_empty; a Uri whose path FilePathResolver cannot
        // resolve yields a Bundle with neither key.
        if (uri == null) {
            bundle.putBoolean("is_uri_empty", true)
        } else {
            FilePathResolver.resolvePath(activity!!, uri)?.let {
                bundle.putString("file_path", it)
            }
        }
        resultReceiver!!.send(requestCode, bundle)
    }

    private fun createImageFile(extension: String): File {
        // This is string concatenation, not addition: millis 1000 and random 42 give the prefix
        // "100042". nextInt(9999) ranges from 0 to 9998, and createTempFile still adds its own
        // unique digits before the suffix.
        val imageFileName = System.currentTimeMillis().toString() + Random.nextInt(9999)
        // Throws IOException if the file cannot be created, which both callers catch.
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".$extension", /* suffix */
            activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        )
        // The callers rely on this side effect: the path later returned for camera and crop
        // results is this file.
        filePath = image.absolutePath
        return image
    }

    // 打开图库
    private fun pickImageFromGallery() {
        // ACTION_OPEN_DOCUMENT returns a content Uri, which onActivityResult resolves to a path or
        // passes to the cropper.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "image/*"
        try {
            startActivityForResult(intent, ADD_IMAGE_FROM_GALLERY)
        } catch (e: Exception) {
            Timber.tag("{gsdk_mediaupload}").w(e.localizedMessage)
        }
    }

    /**
     * 清除自身
     */
    fun removeSelf() {
        // Removal is skipped when the host is finishing or destroyed, or when the fragment is
        // already leaving. Commit errors, such as committing after state was saved, are only
        // printed.
        activity?.takeIf {
            !it.isFinishing && !it.isDestroyed && !isRemoving && !isDetached
        }?.apply {
            try {
                fragmentManager.beginTransaction().remove(this@MediaAccessFragment).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
