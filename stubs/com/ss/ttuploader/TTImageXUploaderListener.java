// Stand-in for the maker's uploader SDK: the listener of a TTImageXUploader.
package com.ss.ttuploader;

public interface TTImageXUploaderListener {
    /** what: 3 one file done, 4 one file failed, 0 all done, 2 not all done. */
    void onNotify(int what, long parameter, TTImageXInfo info);
}
