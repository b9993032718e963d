/*
 * Declares the video-upload module API: picking a video from the album or camera, creating upload
 * tasks, requesting review, fetching several videos by ID and deleting one. Access, review, batch
 * fetch and delete return void and answer through the nested callback interfaces. Upload instead
 * returns an IVideoUploadTask handle, and its progress and outcome come through the
 * IVideoUploadListener carried in its VideoUploadConfig.
 */
package com.bytedance.ttgame.module.videoupload.api;

import android.app.Activity;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IVideoUploadService extends IModuleApi {
    void accessVideoWithType(@NotNull Activity activity, @NotNull VideoUploadAccessType type,@NotNull VideoAccessCallback callback);
    interface VideoAccessCallback{
        void onAccessSuccess(VideoAccessResult videoAccessResult);
        void onAccessFail(GSDKError msg);
    }

    IVideoUploadTask uploadVideoWithConfig(Activity activityContext, @NotNull VideoUploadConfig videoUploadConfig);

    void requestReview(@NotNull RequestReviewConfig requestReviewConfig, @NotNull VideoReviewCallback reviewCallback);

    interface VideoReviewCallback{
        /**
         * The error and the review status arrive together, so one method covers success and
         * failure; the bridge module reads the error's code and message in both cases.
         */
        void onResult(GSDKError error ,int reviewStatus);

    }

    void batchGetVideosWithConfig(@NotNull String[] vids ,BatchGetVideosConfig getVideosConfig ,@NotNull VideoBatchGetCallback callback);

    interface VideoBatchGetCallback{
        void onBatchSuccess(List<BatchGetResult> batchGetResult);
        void onBatchError(GSDKError error);
    }

    void deleteVideo(DeleteVideoConfig config,@NotNull  VideoDeleteCallback callback);

    interface VideoDeleteCallback{
        void onResult(GSDKError result);
    }
}
