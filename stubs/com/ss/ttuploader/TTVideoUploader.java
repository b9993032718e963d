// Stand-in for the maker's uploader SDK: its video uploader. It sends the file (through the media
// data reader when one is set) to the upload host in slices and tells the listener the progress, the
// video id the host gives, a failure or a cancel (see UploaderBase).
package com.ss.ttuploader;

import android.media.MediaDataSource;

import org.json.JSONObject;

public class TTVideoUploader extends UploaderBase {
    private TTVideoUploaderListener listener;
    private String pathName;
    private MediaDataSource mediaDataReader;
    private String objectType = "video";
    private boolean logCallback;
    private Upload upload;

    public void setListener(TTVideoUploaderListener listener) {
        this.listener = listener;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public void setMediaDataReader(MediaDataSource reader) {
        this.mediaDataReader = reader;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setVideoUploadDomain(String domain) {
        this.domain = domain;
    }

    /** Seconds a slice may take. */
    public void setSliceTimeout(int seconds) {
        this.sliceTimeoutSeconds = seconds;
    }

    public void setVideoObjectType(String type) {
        this.objectType = type;
    }

    public void setEnableLogCallBack(boolean enable) {
        this.logCallback = enable;
    }

    // The settings below tune the maker's transport; the stand-in speaks plain HTTP to the host
    // and does not use them.
    public void setFileRetryCount(int count) {
    }

    public void setMaxFailTime(int count) {
    }

    public void setAliveMaxFailTime(int count) {
    }

    public void setSocketNum(int count) {
    }

    public void setPoster(int time) {
    }

    public void setEnableBigFile(int enable) {
    }

    public void setEnableMutiTask(int enable) {
    }

    public void setEnableQuic(int enable) {
    }

    public void setEnableExternNet(int enable) {
    }

    public void setEnablePostMethod(int enable) {
    }

    public void setEnableExternDNS(int enable) {
    }

    public void setEnableFiletryHttps(int enable) {
    }

    public void setEnableHttps(int enable) {
    }

    public void cancelUpload() {
        requestCancel();
    }

    @Override
    protected void run() {
        if (upload == null) upload = new Upload(objectType, mediaDataReader, pathName);
        listener.onUploadVideoStage(1, System.currentTimeMillis());
        TTVideoInfo info = new TTVideoInfo();
        try {
            JSONObject data = send(upload, (sent, total) -> {
                info.mProgress = total == 0 ? 100 : sent * 100 / total;
                if (logCallback) listener.onLog(0, 0, "sent " + sent + " of " + total);
                if (sent < total) listener.onNotify(1, info.mProgress, info);
            }, (code, tries) -> listener.videoUploadCheckNetState((int) code, tries) == 1);
            if (data == null) {
                if (isCancelled()) onCancelled();
                return;
            }
            info.mVideoId = data.optString("vid", null);
            UploadEventManager.instance.addEvent(event("video_upload", upload, upload.offset, 0, "success"));
            listener.onUploadVideoStage(2, System.currentTimeMillis());
            listener.onNotify(0, 100, info);
        } catch (UploadException e) {
            info.mErrcode = e.code;
            if (logCallback) listener.onLog(2, (int) e.code, e.getMessage());
            UploadEventManager.instance.addEvent(event("video_upload", upload, upload.offset, e.code, "fail"));
            listener.onNotify(2, 0, info);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancel before any listener was set has no one to tell.
        if (listener != null) listener.onNotify(3, 0, new TTVideoInfo());
    }
}
