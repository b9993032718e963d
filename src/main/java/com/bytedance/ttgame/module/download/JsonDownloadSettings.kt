/*
 * Presents a JSONObject as IDownloadSettings, returning the same object from get.
 */
package com.bytedance.ttgame.module.download

import com.ss.android.socialbase.downloader.depend.IDownloadSettings

import org.json.JSONObject

internal class JsonDownloadSettings(private val settings: JSONObject) : IDownloadSettings {
    override fun get() = settings
}
