/*
 * Callbacks for an upload task: progress with network state, completion with a result, failure
 * with an error and video ID, or cancellation.
 */
package com.bytedance.ttgame.module.videoupload.api;

import com.bytedance.ttgame.base.GSDKError;

public interface IVideoUploadListener {

    void onVideoUploadComplete(VideoUploadResult result);

    void onVideoUploading(long progress, NetState netState);

    void onVideoUploadFailed(GSDKError errMsg,String vid);

    void onCancel();

}
