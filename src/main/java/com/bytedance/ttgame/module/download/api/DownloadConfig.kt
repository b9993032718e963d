/*
 * A Builder takes the two required values, context and url, and collects the optional ones;
 * build() copies all of them into a read-only config.
 */
package com.bytedance.ttgame.module.download.api

import android.content.Context

/**
 * What to download and where. Without a file path the file goes to the app's download folder;
 * without a file name it takes the url's last path segment. A task key names the task instead of
 * the url.
 */
class DownloadConfig private constructor(builder: Builder) {
    val context: Context = builder.context
    val url: String = builder.url
    val fileName: String? = builder.fileName
    val filePath: String? = builder.filePath
    val retryCount: Int = builder.retryCount
    val throttleNetSpeed: Int = builder.throttleNetSpeed
    val taskKey: String? = builder.taskKey

    /**
     * Setters return the builder so calls chain; values never set stay null or 0.
     */
    class Builder(internal val context: Context, internal val url: String) {
        internal var fileName: String? = null
        internal var filePath: String? = null
        /**
         * The default of 0 means a failed download is not tried again.
         */
        internal var retryCount: Int = 0
        internal var throttleNetSpeed: Int = 0
        internal var taskKey: String? = null

        fun setFileName(fileName: String?) = apply { this.fileName = fileName }

        fun setFilePath(filePath: String?) = apply { this.filePath = filePath }

        /** Further tries after a network error. */
        fun setRetryCount(retryCount: Int) = apply { this.retryCount = retryCount }

        /** Bytes per second; 0 or less is no limit. */
        fun setThrottleNetSpeed(throttleNetSpeed: Int) = apply { this.throttleNetSpeed = throttleNetSpeed }

        fun setTaskKey(taskKey: String?) = apply { this.taskKey = taskKey }

        /**
         * The config copies the builder's values at build time, so setting more on the builder
         * afterwards leaves an already built config unchanged.
         */
        fun build() = DownloadConfig(this)
    }
}
