/*
 * Wraps a VideoUploadService so that every IVideoUploadService call is reported to that service's
 * moduleApiMonitor before and after it runs. Each method sends onProxyApiEnter, forwards its
 * arguments unchanged to the wrapped service, then sends onProxyApiExit with the same details and
 * returns whatever the service returned. The details are the module id, the interface and
 * implementation class names, the method name, the parameter type names and the return type name.
 */
package com.bytedance.ttgame.module.videoupload;

import android.app.Activity;

import com.bytedance.ttgame.module.videoupload.api.BatchGetVideosConfig;
import com.bytedance.ttgame.module.videoupload.api.DeleteVideoConfig;
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadService;
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask;
import com.bytedance.ttgame.module.videoupload.api.RequestReviewConfig;
import com.bytedance.ttgame.module.videoupload.api.VideoUploadAccessType;
import com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig;

public class Proxy__VideoUploadService implements IVideoUploadService {

    /**
     * Created together with the proxy and never replaced, so every call through this object
     * reaches the same service instance and its monitor.
     */
    private VideoUploadService proxy = new VideoUploadService();

    /**
     * Returns the wrapped service itself; calls made directly on it bypass the enter and exit
     * reports.
     */
    public IVideoUploadService getProxy() {
        return this.proxy;
    }
    @Override
    public void accessVideoWithType(Activity activity, VideoUploadAccessType videoUploadAccessType, VideoAccessCallback videoAccessCallback) {
        // The parameter type list uses binary names, so nested callback types appear with a $
        // between the interface and the callback name; if the method signature changes, both the
        // enter and exit strings need the same update.
        this.proxy.moduleApiMonitor.onProxyApiEnter("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "accessVideoWithType", new String[]{"android.app.Activity","com.bytedance.ttgame.module.videoupload.api.VideoUploadAccessType","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService$VideoAccessCallback"}, "void");
        this.proxy.accessVideoWithType(activity, videoUploadAccessType, videoAccessCallback);
        // Exit is reported only when the service call returns normally; an exception from it skips
        // this line and propagates to the caller.
        this.proxy.moduleApiMonitor.onProxyApiExit("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "accessVideoWithType", new String[]{"android.app.Activity","com.bytedance.ttgame.module.videoupload.api.VideoUploadAccessType","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService$VideoAccessCallback"}, "void");
    }

    @Override
    public void batchGetVideosWithConfig(String[] strings, BatchGetVideosConfig batchGetVideosConfig, VideoBatchGetCallback videoBatchGetCallback) {
        // Same enter, forward, exit pattern as above; the String array parameter is recorded as
        // java.lang.String[].
        this.proxy.moduleApiMonitor.onProxyApiEnter("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "batchGetVideosWithConfig", new String[]{"java.lang.String[]","com.bytedance.ttgame.module.videoupload.api.BatchGetVideosConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService$VideoBatchGetCallback"}, "void");
        this.proxy.batchGetVideosWithConfig(strings, batchGetVideosConfig, videoBatchGetCallback);
        this.proxy.moduleApiMonitor.onProxyApiExit("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "batchGetVideosWithConfig", new String[]{"java.lang.String[]","com.bytedance.ttgame.module.videoupload.api.BatchGetVideosConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService$VideoBatchGetCallback"}, "void");
    }

    @Override
    public void deleteVideo(DeleteVideoConfig deleteVideoConfig, VideoDeleteCallback videoDeleteCallback) {
        // For the callback-based methods the exit report follows the call's return, which need not
        // be when the callback fires.
        this.proxy.moduleApiMonitor.onProxyApiEnter("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "deleteVideo", new String[]{"com.bytedance.ttgame.module.videoupload.api.DeleteVideoConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService$VideoDeleteCallback"}, "void");
        this.proxy.deleteVideo(deleteVideoConfig, videoDeleteCallback);
        this.proxy.moduleApiMonitor.onProxyApiExit("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "deleteVideo", new String[]{"com.bytedance.ttgame.module.videoupload.api.DeleteVideoConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService$VideoDeleteCallback"}, "void");
    }

    @Override
    public void requestReview(RequestReviewConfig requestReviewConfig, VideoReviewCallback videoReviewCallback) {
        // Review requests follow the same enter, forward, exit order with no handling of their
        // own.
        this.proxy.moduleApiMonitor.onProxyApiEnter("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "requestReview", new String[]{"com.bytedance.ttgame.module.videoupload.api.RequestReviewConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService$VideoReviewCallback"}, "void");
        this.proxy.requestReview(requestReviewConfig, videoReviewCallback);
        this.proxy.moduleApiMonitor.onProxyApiExit("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "requestReview", new String[]{"com.bytedance.ttgame.module.videoupload.api.RequestReviewConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService$VideoReviewCallback"}, "void");
    }

    @Override
    public IVideoUploadTask uploadVideoWithConfig(Activity activity, VideoUploadConfig videoUploadConfig) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "uploadVideoWithConfig", new String[]{"android.app.Activity","com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig"}, "com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask");
        // The task is held in a local so the exit report can be sent before it is returned; the
        // same task object goes back to the caller.
        IVideoUploadTask task = this.proxy.uploadVideoWithConfig(activity, videoUploadConfig);
        this.proxy.moduleApiMonitor.onProxyApiExit("mediaupload:impl:video", "com.bytedance.ttgame.module.videoupload.api.IVideoUploadService", "com.bytedance.ttgame.module.videoupload.VideoUploadService", "uploadVideoWithConfig", new String[]{"android.app.Activity","com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig"}, "com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask");
        return task;
    }
}
