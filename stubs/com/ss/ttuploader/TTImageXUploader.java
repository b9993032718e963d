// Stand-in for the maker's uploader SDK: its image uploader. It sends each file of its list to the
// upload host (see UploaderBase) and tells the listener of each file and of the whole list.
package com.ss.ttuploader;

import org.json.JSONObject;

public class TTImageXUploader extends UploaderBase {
    private TTImageXUploaderListener listener;
    private String[] paths = new String[0];

    public void setListener(TTImageXUploaderListener listener) {
        this.listener = listener;
    }

    public void setFilePath(int count, String[] paths) {
        this.paths = java.util.Arrays.copyOf(paths, count);
    }

    public void setUploadToken(String token) {
        this.authorization = token;
    }

    public void setImageUploadDomain(String domain) {
        this.domain = domain;
    }

    public void setSliceTimeout(int seconds) {
        this.sliceTimeoutSeconds = seconds;
    }

    // Transport settings the stand-in does not use.
    public void setSocketNum(int count) {
    }

    public void setFileRetryCount(int count) {
    }

    @Override
    protected void run() {
        boolean allDone = true;
        for (int i = 0; i < paths.length; i++) {
            Upload upload = new Upload("image", null, paths[i]);
            TTImageXInfo info = new TTImageXInfo();
            info.mFileIndex = i;
            try {
                JSONObject data = send(upload, (sent, total) -> { }, (code, tries) -> true);
                if (data == null) return;
                info.mStoreUri = data.optString("store_uri", null);
                UploadEventManager.instance.addImageEvent(event("image_upload", upload, upload.offset, 0, "success"));
                listener.onNotify(3, 0, info);
            } catch (UploadException e) {
                allDone = false;
                info.mErrcode = e.code;
                UploadEventManager.instance.addImageEvent(event("image_upload", upload, upload.offset, e.code, "fail"));
                listener.onNotify(4, 0, info);
            }
        }
        listener.onNotify(allDone ? 0 : 2, 0, null);
    }

    @Override
    protected void onCancelled() {
    }
}
