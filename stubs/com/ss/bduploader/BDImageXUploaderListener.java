// Stand-in for the maker's second uploader SDK: the listener of a BDImageXUploader.
package com.ss.bduploader;

public interface BDImageXUploaderListener {
    /** what: 1 progress of the list (parameter = percent), 6 one file done, 7 one file failed, 0 all done, 2 not all done. */
    void onNotify(int what, long parameter, BDImageXInfo info);

    /** Asked before a failed slice is retried; 1 lets it retry. */
    int imageXUploadCheckNetState(int errorCode, int tryCount);

    void onLog(int what, int code, String info);
}
