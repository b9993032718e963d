package com.ss.android.socialbase.downloader.model;

/* Stand-in for the maker's downloader (see Downloader): a download's state at one moment. */
public final class DownloadInfo {
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_SUCCESSED = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELED = 6;

    private final int id;
    private final String url;
    private final String savePath;
    private final String name;
    private final int status;
    private final long curBytes;
    private final long totalBytes;
    private final int errorCode;
    private final String errorMessage;

    public DownloadInfo(int id, String url, String savePath, String name, int status, long curBytes,
                        long totalBytes, int errorCode, String errorMessage) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.name = name;
        this.status = status;
        this.curBytes = curBytes;
        this.totalBytes = totalBytes;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    /** -1 while the size is unknown. */
    public long getTotalBytes() {
        return totalBytes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
