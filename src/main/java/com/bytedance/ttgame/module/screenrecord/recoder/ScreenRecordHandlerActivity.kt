/*
 * Hosts the consent flow but holds no logic of its own. It finds the ScreenRecordHandler singleton
 * by reflection and passes onCreate, onActivityResult and onRequestPermissionsResult to it, with
 * itself as the activity. If the lookup fails, each callback only writes an error log.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.RequiresApi
import android.annotation.TargetApi
import com.bytedance.ttgame.module.screenrecord.aab.AabUtil

/**
 * 录屏处理页面
 */
class ScreenRecordHandlerActivity : Activity() {
    /**
     * Stays null when the reflective lookup fails, and every callback checks this before
     * forwarding.
     */
    private var screenRecoreHandler: IScreenRecordHandler? = null

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val curActivity = this
        AabUtil.checkInject(curActivity)

        try {
            // A Kotlin object keeps its singleton in a static INSTANCE field, so the receiver
            // passed to get does not matter. Any Throwable from the lookup or the cast is caught
            // and leaves the handler null.
            val clazz =
                Class.forName("com.bytedance.ttgame.module.screenrecord.recoder.ScreenRecordHandler")
            if (clazz != null) {
                //获取ScreenRecordHandler的单例对象
                val instance = clazz.getDeclaredField("INSTANCE").get(clazz)
                screenRecoreHandler =
                        instance as IScreenRecordHandler
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        if (screenRecoreHandler != null) {
            screenRecoreHandler!!.onCreate(curActivity, intent)
        } else {
            Log.e("screenrecord-debug","Didn't found ScreenRecordHandler:onCreate")
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The superclass call runs before forwarding, and this activity is passed on so the
        // handler can finish it.
        super.onActivityResult(requestCode, resultCode, data)
        if (screenRecoreHandler != null) {
            screenRecoreHandler!!.onActivityResult(this, requestCode, resultCode, data)
        } else {
            Log.e("screenrecord-debug","Didn't found ScreenRecordHandler:onActivityResult")
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (screenRecoreHandler != null) {
            screenRecoreHandler!!.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        } else {
            Log.e("screenrecord-debug","Didn't found ScreenRecordHandler:onActivityResult")
        }
    }
}
