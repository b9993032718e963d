// Stand-in for the maker's second uploader SDK: its image uploader, signed in with an access key
// and a session token. It sends each file of its list to the upload host (see
// com.ss.ttuploader.UploaderBase) and tells the listener of the progress, each file and the list.
package com.ss.bduploader;

import com.ss.ttuploader.UploaderBase;

import org.json.JSONObject;

public class BDImageXUploader extends UploaderBase {
    private BDImageXUploaderListener listener;
    private String[] paths = new String[0];

    public void setListener(BDImageXUploaderListener listener) {
        this.listener = listener;
    }

    public void setFilePath(int count, String[] paths) {
        this.paths = java.util.Arrays.copyOf(paths, count);
    }

    public void setTopAccessKey(String key) {
        this.userKey = key;
    }

    public void setTopSessionToken(String token) {
        this.authorization = token;
    }

    public void setUploadDomain(String domain) {
        this.domain = domain;
    }

    public void setSliceRetryCount(int count) {
        this.sliceRetryCount = count;
    }

    // Request signing and transport settings the stand-in does not use.
    public void setTopSecretKey(String key) {
    }

    public void setServiceID(String id) {
    }

    public void setSocketNum(int count) {
    }

    public void setMaxFailTime(int count) {
    }

    public void setFileRetryCount(int count) {
    }

    @Override
    protected void run() {
        boolean allDone = true;
        for (int i = 0; i < paths.length; i++) {
            final int index = i;
            Upload upload = new Upload("image", null, paths[i]);
            BDImageXInfo info = new BDImageXInfo();
            info.mFileIndex = i;
            try {
                JSONObject data = send(upload, (sent, total) -> {
                    long share = total == 0 ? 100 : sent * 100 / total;
                    listener.onNotify(1, (index * 100 + share) / paths.length, info);
                }, (code, tries) -> listener.imageXUploadCheckNetState((int) code, tries) == 1);
                if (data == null) return;
                info.mImageTosKey = data.optString("store_uri", null);
                UploadEventManager.instance.addEvent(event("image_upload", upload, upload.offset, 0, "success"));
                listener.onNotify(6, 0, info);
            } catch (UploadException e) {
                allDone = false;
                info.mErrorCode = e.code;
                listener.onLog(2, (int) e.code, e.getMessage());
                UploadEventManager.instance.addEvent(event("image_upload", upload, upload.offset, e.code, "fail"));
                listener.onNotify(7, 0, info);
            }
        }
        listener.onNotify(allDone ? 0 : 2, 0, null);
    }

    @Override
    protected void onCancelled() {
    }
}
