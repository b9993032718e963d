/*
 * Lets the user pick a video from the system gallery or record one with the camera, and reports
 * the file path through a ResultReceiver from the launching intent. On a fresh launch onCreate
 * reads source_type (0 pick, 1 capture) and starts the matching launcher. After recreation it only
 * restores the receiver, because the Activity Result API delivers the pending result to the
 * re-registered callbacks. Each callback turns the returned content URI into a path, sends it
 * under file_path with code 601 for pick or 602 for capture, and finishes; a cancelled result
 * sends an empty Bundle.
 */
package com.bytedance.ttgame.module.videoupload

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import gsdk.impl.mediaupload.video.MediaPathUtils
import timber.log.Timber

/**
 * 跳转系统相册选择或者跳转系统相机录制，从而选择或录制视频
 */
class VideoAccessActivity : ComponentActivity() {


    //注意，非永久性字段，每次拉起都必须被重建;
    private var mediaUri :Uri? = null
    //注意，非永久性字段，每次拉起都必须被重建;
    private var filePath: String? = null
    //代理api用，用于各种回调通知
    private var receiver: ResultReceiver? = null


    /**
     * Registering as a property initializer does it before the activity starts, which the Activity
     * Result API requires.
     */
    @SuppressLint("NewApi")
    private val pickVideoLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(PickVideoContract()) { uri: Uri? ->
            val data= Bundle()
            if (uri != null) {
                filePath = MediaPathUtils.getPathFromUri(this, uri)
                data.putString("file_path", filePath)
            }
            // The safe call means a missing receiver only skips the callback; the activity still
            // finishes.
            receiver?.apply {
                send(601,data)
            }
            finish()
        }


    @SuppressLint("NewApi")
    private val captureVideoLauncher: ActivityResultLauncher<Uri?> =
        registerForActivityResult(CaptureVideoContract()) { uri: Uri? ->
            val data= Bundle()
            if (uri != null) {
                filePath = MediaPathUtils.getPathFromUri(this, uri)
                data.putString("file_path", filePath)
            }
            receiver?.apply {
                send(602,data)
            }
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {//刚创建的activity，申请传进来的各种必要参数
            receiver = intent.getParcelableExtra("access_receiver")
            val sourceType: Int = intent.getIntExtra("source_type",
                0
            )
            // Values other than 0 and 1 start neither launcher.
            when(sourceType){
                0->{launchPick()}
                1->{launchCapture()}
            }
        } else {//发生了重启恢复流程，从savedInstanceState中恢复receiver
            receiver = savedInstanceState.getParcelable("access_receiver")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("access_receiver", receiver)
    }

    private fun launchCapture() {
        try {
            // CaptureVideoContract.createIntent ignores this Uri input, so the camera app chooses
            // where the video is stored.
            captureVideoLauncher.launch(mediaUri)
        } catch (e: Exception) {
            Timber.tag("gsdk_videoUpload_service")
                .w("no activity found for camera")
            receiver!!.send(602,Bundle())
            finish()
        }
    }

    private fun launchPick() {
        // PickVideoContract sets this MIME filter as the ACTION_PICK intent's type.
        pickVideoLauncher.launch("video/*")
    }

    class PickVideoContract : ActivityResultContract<String, Uri?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return Intent(Intent.ACTION_PICK).setType(input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            // Both a cancel and a missing intent give null, which the callbacks turn into an empty
            // Bundle.
            if (intent == null || resultCode != Activity.RESULT_OK) return null
            return intent.data
        }
    }

    class CaptureVideoContract : ActivityResultContract<Uri?, Uri?>() {
        override fun createIntent(context: Context, input: Uri?): Intent {
            return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            if (intent == null || resultCode != Activity.RESULT_OK) return null
            // The captured video's content URI comes back as the returned intent's data.
            return intent.data
        }
    }
}
