// Stand-in for the maker's second uploader SDK: what a video upload reports with each notification.
package com.ss.bduploader;

public class BDVideoInfo {
    public String mVideoId;
    /** Percent sent, 0 to 100. */
    public long mProgress;
    public long mErrorCode;
}
