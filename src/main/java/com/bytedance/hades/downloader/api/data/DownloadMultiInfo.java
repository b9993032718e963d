/*
 * Carries one immutable snapshot of a multi download to its listener: every value is fixed in the
 * constructor and read through getters. Keep stops code shrinkers from removing or renaming the
 * class.
 */
package com.bytedance.hades.downloader.api.data;

import androidx.annotation.Keep;

/**
 * A multi download as its listener hears it: the sum of its files' sizes, progress from 0 to 1,
 * and how many files have succeeded and failed.
 */
@Keep
public class DownloadMultiInfo {
    private final float progress;
    private final long downloadedSize;
    private final long totalSize;
    private final int fileCount;
    private final int successCount;
    private final int failedCount;

    /**
     * Values are stored as given, with no range checks, so the reporting side keeps them
     * consistent.
     */
    public DownloadMultiInfo(float progress, long downloadedSize, long totalSize, int fileCount,
                             int successCount, int failedCount) {
        this.progress = progress;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        this.fileCount = fileCount;
        this.successCount = successCount;
        this.failedCount = failedCount;
    }

    public float getProgress() {
        return progress;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailedCount() {
        return failedCount;
    }
}
