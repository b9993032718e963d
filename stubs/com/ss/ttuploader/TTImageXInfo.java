// Stand-in for the maker's uploader SDK: what an image upload reports with each notification.
package com.ss.ttuploader;

public class TTImageXInfo {
    /** Index of the file in the uploader's list, -1 for the whole list. */
    public int mFileIndex = -1;
    /** The host's key of the stored image, set when a file is done. */
    public String mStoreUri;
    public long mErrcode;
}
