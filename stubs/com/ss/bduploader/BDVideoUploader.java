// Stand-in for the maker's second uploader SDK: its video uploader, signed in with an access key
// and a session token. It sends the file to the upload host in slices (see
// com.ss.ttuploader.UploaderBase) and tells the listener the progress, the video id or a failure.
package com.ss.bduploader;

import com.ss.ttuploader.UploaderBase;

import org.json.JSONObject;

public class BDVideoUploader extends UploaderBase {
    private BDVideoUploaderListener listener;
    private String pathName;
    private Upload upload;

    public void setListener(BDVideoUploaderListener listener) {
        this.listener = listener;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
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

    /** Seconds a slice may take to read or write. */
    public void setRWTimeout(int seconds) {
        this.sliceTimeoutSeconds = seconds;
    }

    // The settings below sign requests or tune the maker's transport; the stand-in speaks plain
    // HTTP to the host, with the session token, and does not use them.
    public void setTopSecretKey(String key) {
    }

    public void setSpaceName(String name) {
    }

    public void setMaxUploadSpeedThresh(int speed) {
    }

    public void setNetworkType(int type, int value) {
    }

    public void setAliveMaxFailTime(int count) {
    }

    public void setDataTransportProtocol(int protocol) {
    }

    public void setEnableExternDNS(int enable) {
    }

    public void setSocketNum(int count) {
    }

    public void setEnableFiletryHttps(int enable) {
    }

    public void setMaxFailTime(int count) {
    }

    public void setEnableHttps(int enable) {
    }

    public void setFileRetryCount(int count) {
    }

    @Override
    protected void run() {
        if (upload == null) upload = new Upload("video", null, pathName);
        listener.onUploadVideoStage(1, System.currentTimeMillis());
        BDVideoInfo info = new BDVideoInfo();
        try {
            JSONObject data = send(upload, (sent, total) -> {
                info.mProgress = total == 0 ? 100 : sent * 100 / total;
                if (sent < total) listener.onNotify(1, info.mProgress, info);
            }, (code, tries) -> listener.videoUploadCheckNetState((int) code, tries) == 1);
            if (data == null) return;
            info.mVideoId = data.optString("vid", null);
            UploadEventManager.instance.addEvent(event("video_upload", upload, upload.offset, 0, "success"));
            listener.onUploadVideoStage(2, System.currentTimeMillis());
            listener.onNotify(0, 100, info);
        } catch (UploadException e) {
            info.mErrorCode = e.code;
            listener.onLog(2, (int) e.code, e.getMessage());
            UploadEventManager.instance.addEvent(event("video_upload", upload, upload.offset, e.code, "fail"));
            listener.onNotify(2, 0, info);
        }
    }

    @Override
    protected void onCancelled() {
    }
}
