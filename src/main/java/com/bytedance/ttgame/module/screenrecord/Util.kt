package com.bytedance.ttgame.module.screenrecord

import android.graphics.Color

import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Formats milliseconds as H:MM:SS.mmm, e.g. 3723456 gives 1:02:03.456.
 */
fun Long.offsetStr():String{
    val t = this/1000
    return String.format(Locale.US, "%d:%02d:%02d.%03d",t/3600, t%3600/60, t%60, (this%1000))
}

@Throws(IOException::class)
fun getVeResVersion(): Long {
    val file = File("ve_res_dir", "timestamp.txt")
    if (file.exists()) {
        // Throws NumberFormatException unless the whole file content is an integer.
        return file.readText().toLong()
    }
    return 0
}

fun color2RGBA(color: String): String {
    return try {
        val mColor = Color.parseColor(color)
        // Alpha comes first; unparsable colors fall back to opaque white.
        val alpha = Color.alpha(mColor) / 255f
        val red = Color.red(mColor) / 255f
        val green = Color.green(mColor) / 255f
        val blue = Color.blue(mColor) / 255f
        "[$alpha, $red, $green, $blue]"
    } catch (e: Exception) {
        e.printStackTrace()
        "[1, 1, 1, 1]"
    }
}
