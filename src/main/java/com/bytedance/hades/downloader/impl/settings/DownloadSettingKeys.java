/*
 * String keys naming the notification, byte-threshold and download-service settings.
 */
package com.bytedance.hades.downloader.impl.settings;

import androidx.annotation.Keep;

@Keep
public interface DownloadSettingKeys {
    String SHOW_NOTIFICATION = "show_notification";
    String SHOW_BYTES_THRESHOLD = "show_bytes_threshold";
    String DOWNLOAD_SERVICE = "download_service";
    String DOWNLOAD_SERVICE_FOREGROUND = "download_service_foreground";
}
