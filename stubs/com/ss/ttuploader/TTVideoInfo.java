// Stand-in for the maker's uploader SDK: what a video upload reports with each notification.
package com.ss.ttuploader;

public class TTVideoInfo {
    /** The host's id of the uploaded video, set on success. */
    public String mVideoId;
    /** Percent sent, 0 to 100. */
    public long mProgress;
    /** The failure's code: the host's code, the HTTP status, or -1 for no answer. */
    public long mErrcode;
}
