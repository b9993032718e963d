/*
 * Presents a JSONObject as IDownloadSettings; DownloadService uses it for settings from remote
 * updates.
 */
package com.bytedance.ttgame.module.download

import com.ss.android.socialbase.downloader.depend.IDownloadSettings

import org.json.JSONObject

internal class UpdatedDownloadSettings(private val settings: JSONObject) : IDownloadSettings {
    override fun get() = settings
}
