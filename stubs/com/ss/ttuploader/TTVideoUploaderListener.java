// Stand-in for the maker's uploader SDK: the listener of a TTVideoUploader.
package com.ss.ttuploader;

public interface TTVideoUploaderListener {
    /** what: 0 done, 1 progress (parameter = percent), 2 failed, 3 cancelled. */
    void onNotify(int what, long parameter, TTVideoInfo info);

    void onLog(int level, int code, String msg);

    void onUploadVideoStage(int stage, long timestamp);

    /** Asked before a failed slice is retried; 1 lets it retry. */
    int videoUploadCheckNetState(int errorCode, int tryCount);

    String getStringFromExtern(int key);
}
