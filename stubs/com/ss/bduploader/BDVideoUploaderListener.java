// Stand-in for the maker's second uploader SDK: the listener of a BDVideoUploader.
package com.ss.bduploader;

public interface BDVideoUploaderListener {
    /** what: 0 done, 1 progress (parameter = percent), 2 failed. */
    void onNotify(int what, long parameter, BDVideoInfo info);

    void onLog(int level, int code, String msg);

    void onUploadVideoStage(int stage, long timestamp);

    /** Asked before a failed slice is retried; 1 lets it retry. */
    int videoUploadCheckNetState(int errorCode, int tryCount);

    String getStringFromExtern(int key);
}
