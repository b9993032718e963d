/*
 * Gives every template material a local file path under a shared resource folder. Each subclass
 * supplies only the url that its file name comes from, and Gson fills the fields by their
 * serialized names.
 */
package com.bytedance.ttgame.module.screenrecord

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * The material a local editing template ([LocalEditorInfo]) names: each piece is fetched from its
 * url into a folder of the editor's resources ([resDirPath], set by VEResManager before it looks
 * for the file) under the url's file name.
 */
@Keep
abstract class EditorMaterial {
    /**
     * filePath reads this on every call, so it must be set before the path is used.
     */
    @SerializedName("res_dir_path")
    var resDirPath: String = ""

    protected abstract fun sourceUrl(): String

    /**
     * Drops the query string and keeps the last path segment: a url ending in /clips/intro.mp4?v=2
     * gives intro.mp4 inside resDirPath.
     */
    fun filePath(): String = File(resDirPath, sourceUrl().substringBefore('?').substringAfterLast('/')).absolutePath
}

/** A video of the template: cut from the recording (VEResManager.VIDEO_SOURCE_LOCAL_CUT) or fetched. */
@Keep
class EditorVideo(
    @SerializedName("video_source") val videoSource: Int = 0,
    @SerializedName("url") val url: String = ""
) : EditorMaterial() {
    override fun sourceUrl() = url
}

@Keep
class EditorBGM(@SerializedName("url") val url: String = "") : EditorMaterial() {
    override fun sourceUrl() = url
}

@Keep
class EditorImage(@SerializedName("url") val url: String = "") : EditorMaterial() {
    override fun sourceUrl() = url
}

@Keep
class EditorText(@SerializedName("font_url") val fontUrl: String = "") : EditorMaterial() {
    /**
     * Text takes its file from the font url.
     */
    override fun sourceUrl() = fontUrl
}
