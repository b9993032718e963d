// Stand-in for the maker's second uploader SDK: what an image upload reports with each notification.
package com.ss.bduploader;

public class BDImageXInfo {
    /** Index of the file in the uploader's list, -1 for the whole list. */
    public int mFileIndex = -1;
    /** The host's key of the stored image, set when a file is done. */
    public String mImageTosKey;
    public long mErrorCode;
}
