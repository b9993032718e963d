/*
 * Exposes the video-upload service to one bridge tunnel: each @GBridgeMethod binds a call name to
 * a service call, turning JSON or int parameters into config objects and results into maps or
 * JSON. Access, review, batch fetch and delete answer through the caller's GBridgeContext. Uploads
 * answer through two tunnel events registered in the constructor. uploadVideoWithConfig must run
 * first: it stores the new task in taskContainer under its ID, which startTask, pauseTask and
 * cancelTask then look up. If the service lookup returned null, the service-backed methods send no
 * callback, and upload returns null.
 */
package com.bytedance.ttgame.module.videoupload.bridge;

import android.text.TextUtils;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.gbridge.GBridgeContext;
import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.gbridge.IApplicationProvider;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;
import com.bytedance.ttgame.framework.gbridge.plugin.SdkLog;
import com.bytedance.ttgame.framework.gbridge.spi.ServiceManager;
import com.bytedance.ttgame.framework.gbridge.utils.JsonMapper;
import com.bytedance.ttgame.module.videoupload.api.BatchGetResult;
import com.bytedance.ttgame.module.videoupload.api.BatchGetVideosConfig;
import com.bytedance.ttgame.module.videoupload.api.CodecType;
import com.bytedance.ttgame.module.videoupload.api.Definition;
import com.bytedance.ttgame.module.videoupload.api.DeleteVideoConfig;
import com.bytedance.ttgame.module.videoupload.api.FormatType;
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadListener;
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadService;
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask;
import com.bytedance.ttgame.module.videoupload.api.NetState;
import com.bytedance.ttgame.module.videoupload.api.RequestReviewConfig;
import com.bytedance.ttgame.module.videoupload.api.VideoAccessResult;
import com.bytedance.ttgame.module.videoupload.api.VideoUploadAccessType;
import com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig;
import com.bytedance.ttgame.module.videoupload.api.VideoUploadResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoUploadModule implements BaseModule {

    private static final String TAG = "VideoUploadModule";

    /**
     * Completion events carry the final outcome of an upload (complete, failed or cancelled);
     * detail events carry progress and network state.
     */
    public static final String UploadTaskCompletionEvent = "uploadTaskCompletionEvent";
    public static final String UploadTaskDetailEvent = "uploadTaskDetailEvent";

    private String mTunnel;
    private IVideoUploadService service;
    private IApplicationProvider mGameApplication;
    /**
     * Task ID to task handle, filled by uploadVideoWithConfig and read by the start, pause and
     * cancel methods, with no locking around it.
     */
    private ConcurrentHashMap<String,IVideoUploadTask> taskContainer;

    public VideoUploadModule(String tunnel, IApplicationProvider provider) {
        mTunnel = tunnel;
        mGameApplication = provider;
        this.taskContainer = new ConcurrentHashMap<>();
        // Looked up once; every method that calls the service checks it for null first.
        this.service = ServiceManager.get().getService(IVideoUploadService.class);
        // Both events are registered here, before any upload listener below can send on them.
        GBridgeManager.registerEvent(mTunnel, UploadTaskCompletionEvent);
        GBridgeManager.registerEvent(mTunnel, UploadTaskDetailEvent);
    }

    @GBridgeMethod(callName = "accessVideoWithType")
    public void accessVideoWithType(@GBridgeParam(value = "type") int accessType, @GBridgeParam() final GBridgeContext gBridgeContext) {
        SdkLog.d(TAG, "accessVideoWithType," + accessType);
        if (service != null) {
            // Type 0 selects the album; every other value, such as 1 or -1, selects
            // VIDE0_UPLOAD_ACCESS_CAMERA. The activity is whatever the provider reports as current
            // when the call arrives.
            service.accessVideoWithType(mGameApplication.getCurrentActivity(), accessType == 0? VideoUploadAccessType.VIDEO_UPLOAD_ACCESS_ALBUM:VideoUploadAccessType.VIDE0_UPLOAD_ACCESS_CAMERA, new IVideoUploadService.VideoAccessCallback() {
                @Override
                public void onAccessSuccess(VideoAccessResult videoAccessResult) {
                    // A null result still produces a callback, with an empty map and no code, so
                    // the caller is always answered once the service responds.
                    Map<String, Object> res = new HashMap<>();
                    if (videoAccessResult != null) {
                        SdkLog.d(TAG, "onAccessSuccess" + videoAccessResult);
                        res.put("code", 0);
                        res.put("message", "success");
                        res.put("videoFilePath", videoAccessResult.getVideoPath());
                        res.put("videoHeight", videoAccessResult.getVideoHeight());
                        res.put("videoWidth", videoAccessResult.getVideoWidth());
                        res.put("videoFileSize", videoAccessResult.getVideoFileSize());
                        res.put("videoFileFormat", videoAccessResult.getVideoFileFormat());
                    }
                    gBridgeContext.callBackResult(res);
                }

                @Override
                public void onAccessFail(GSDKError msg) {
                    // As on success, a null error yields an empty map rather than no callback.
                    Map<String, Object> res = new HashMap<>();
                    if (msg != null) {
                        SdkLog.e(TAG, "onAccessFail" + msg.toString());
                        res.put("code", msg.getCode());
                        res.put("message", msg.getMessage());
                    }
                    gBridgeContext.callBackResult(res);
                }
            });
        }
    }


    /**
     * Synchronous: the task ID goes straight back to the caller as the return value, and that ID
     * is the key for startTask, pauseTask and cancelTask. Results of the upload arrive later as
     * tunnel events, because this call has no GBridgeContext.
     */
    @GBridgeMethod(callName = "uploadVideoWithConfig", sync = true)
    public String uploadVideoWithConfig(@GBridgeParam(value = "params") JSONObject configJson) {
        if (service != null) {
            SdkLog.d(TAG, "uploadVideoWithConfig," + configJson.toString());
            // Missing keys fall back to reviewStrategy 1, serverID 0 and empty strings.
            VideoUploadConfig videoUploadConfig = new VideoUploadConfig(
                    configJson.optInt("reviewStrategy", 1),
                    configJson.optString("videoFilePath"),
                    configJson.optInt("serverID"),
                    configJson.optString("roleID"),
                    configJson.optString("extraReviewParams"),
                    configJson.optString("videoTitle"),
                    configJson.optString("defaultCoverURL"),
                    new IVideoUploadListener() {
                        @Override
                        public void onVideoUploadComplete(VideoUploadResult result) {
                            // The completion payload holds code 0, the vid, the file path and the
                            // review status, but no task ID.
                            SdkLog.d(TAG, "onVideoUploadComplete" + result.toString());
                            JSONObject ret = new JSONObject();
                            BaseModule.add(ret, "code", 0);
                            BaseModule.add(ret, "message", "success");
                            BaseModule.add(ret, "vid", result.getVid());
                            BaseModule.add(ret, "videoFilePath", result.getVideoPath());
                            BaseModule.add(ret, "reviewStatus", result.getReviewStatus());
                            GBridgeManager.sendEvent(mTunnel, UploadTaskCompletionEvent, ret);
                        }

                        @Override
                        public void onVideoUploading(long progress, NetState netState) {
                            SdkLog.d(TAG, "onVideoUploading, progerss = " + progress + ", netState = " + netState);
                            JSONObject ret = new JSONObject();
                            // Progress is passed on as the raw long, and the network state is sent
                            // as its getValue() under the key "netStatus".
                            BaseModule.add(ret, "progress", progress);
                            BaseModule.add(ret ,"netStatus" , netState.getValue());
                            GBridgeManager.sendEvent(mTunnel, UploadTaskDetailEvent, ret);
                        }

                        @Override
                        public void onVideoUploadFailed(GSDKError errMsg, String vid) {
                            // Failures share the completion event with success, so listeners tell
                            // them apart by code. The vid key is added only when the service
                            // supplied one.
                            SdkLog.e(TAG, "onVideoUploadFailed" + errMsg.toString());
                            JSONObject ret = new JSONObject();
                            BaseModule.add(ret, "code", errMsg.getCode());
                            BaseModule.add(ret, "message", errMsg.getMessage());
                            if (vid != null) {
                                BaseModule.add(ret, "vid", vid);
                            }
                            GBridgeManager.sendEvent(mTunnel, UploadTaskCompletionEvent, ret);
                        }

                        @Override
                        public void onCancel() {
                            SdkLog.d(TAG, "onCancel");
                            JSONObject ret = new JSONObject();
                            // Cancellation also goes on the completion event, with this fixed
                            // non-zero code setting it apart from success's code 0.
                            BaseModule.add(ret, "code", -501001);
                            BaseModule.add(ret, "message", "success");
                            GBridgeManager.sendEvent(mTunnel, UploadTaskCompletionEvent, ret);
                        }
                    }
            );

            IVideoUploadTask task = service.uploadVideoWithConfig(mGameApplication.getCurrentActivity(), videoUploadConfig);

            // A null task leaves nothing stored and makes the method return null, the same as a
            // missing service.
            if (task != null) {
                SdkLog.d(TAG, "创建task 成功");
                // ConcurrentHashMap.put replaces any earlier task stored under the same ID.
                taskContainer.put(task.getTaskID(), task);
                return task.getTaskID();
            }
        }

        return null;
    }

    @GBridgeMethod(callName = "startTask", sync = true)
    public int startTask(@GBridgeParam(value = "taskID") String taskID) {
        SdkLog.d(TAG, "startTask");
        // Returns 0 when the task is found and -1 for a null, empty or unknown ID. The isEmpty
        // check comes first and also keeps null away from ConcurrentHashMap, which throws on null
        // keys.
        if (!TextUtils.isEmpty(taskID) && taskContainer.containsKey(taskID)) {
            taskContainer.get(taskID).start();
            return 0;
        }

        return -1;
    }

    @GBridgeMethod(callName = "pauseTask", sync = true)
    public int pauseTask(@GBridgeParam(value = "taskID") String taskID) {
        SdkLog.d(TAG, "pauseTask");
        // Same lookup and 0 or -1 result as startTask.
        if (!TextUtils.isEmpty(taskID) && taskContainer.containsKey(taskID)) {
            taskContainer.get(taskID).pause();
            return 0;
        }

        return -1;
    }

    @GBridgeMethod(callName = "cancelTask", sync = true)
    public int cancelTask(@GBridgeParam(value = "taskID") String taskID) {
        SdkLog.d(TAG, "cancelTask");
        // Same lookup and 0 or -1 result as startTask. The entry stays in the map after cancel.
        if (!TextUtils.isEmpty(taskID) && taskContainer.containsKey(taskID)) {
            taskContainer.get(taskID).cancel();
            return 0;
        }

        return -1;
    }

    @GBridgeMethod(callName = "reviewVideoWithConfig")
    public void reviewVideoWithConfig(@GBridgeParam(value = "params") JSONObject params, @GBridgeParam() final GBridgeContext gBridgeContext) {
        if (service != null) {
            SdkLog.d(TAG, "reviewVideoWithConfig" + params.toString());
            // Fields are read as in the upload config: reviewStrategy defaults to 1, serverID to 0
            // and strings to "". They are passed positionally in this constructor's order, which
            // differs from VideoUploadConfig's.
            RequestReviewConfig reviewConfig = new RequestReviewConfig(
                    params.optString("roleID"),
                    params.optInt("serverID"),
                    params.optString("vid"),
                    params.optInt("reviewStrategy", 1),
                    params.optString("extraReviewParams"),
                    params.optString("defaultCoverURL"),
                    params.optString("videoTitle")
            );

            // The lambda implements VideoReviewCallback; code is the GSDKError, and its code and
            // message are forwarded with the review status.
            service.requestReview(reviewConfig, (code, reviewStatus) -> {
                SdkLog.d(TAG, "review res = " + code.toString() + ", reviewStatus = " + reviewStatus);
                Map<String, Object> ret = new HashMap<>();
                ret.put("code", code.getCode());
                ret.put("message", code.getMessage());
                ret.put("reviewStatus", reviewStatus);
                gBridgeContext.callBackResult(ret);
            });
        }
    }


    @GBridgeMethod(callName = "fetchBatchVideoURLWithConfig")
    public void fetchBatchVideoURLWithConfig(@GBridgeParam(value = "params") JSONObject params, @GBridgeParam() final GBridgeContext bridgeContext) {
        if (service != null) {
            SdkLog.d(TAG, "fetchBatchVideoURLWithConfig" + params.toString());
            // Each entry is copied with optString, so a number such as 123 becomes "123" and a
            // null entry becomes "".
            JSONArray vidsArr = params.optJSONArray("vids");
            String[] vids = null;
            if (vidsArr != null) {
                vids = new String[vidsArr.length()];
                for (int i = 0; i < vidsArr.length(); i++) {
                    vids[i] = vidsArr.optString(i);
                }
            }
            // Missing ints read as 0, which the helpers map to H264, Definition.ALL and
            // FormatType.DEFAULT_TYPE. A missing getOriginalVideo reads as false.
            BatchGetVideosConfig batchGetVideosConfig = new BatchGetVideosConfig(
                    params.optString("roleID"),
                    params.optInt("serverID"),
                    getCodecType(params.optInt("codecType")),
                    getResolutionType(params.optInt("resolutionType")),
                    getFormatType(params.optInt("formatType")),
                    params.optBoolean("getOriginalVideo")
           );
            // The service is called only when "vids" is a JSON array; otherwise no callback is
            // sent.
            if (vids != null) {
                service.batchGetVideosWithConfig(vids, batchGetVideosConfig, new IVideoUploadService.VideoBatchGetCallback() {
                    @Override
                    public void onBatchSuccess(List<BatchGetResult> batchGetResult) {
                        SdkLog.d(TAG, "onBatchSuccess" + batchGetResult.toString());
                        Map<String, Object> ret = new HashMap<>();
                        ret.put("code", 0);
                        // The list is serialised with JsonMapper and returned under "result", next
                        // to code 0 and without a "message" key.
                        ret.put("result", JsonMapper.toJson(batchGetResult));
                        bridgeContext.callBackResult(ret);
                    }

                    @Override
                    public void onBatchError(GSDKError error) {
                        // A null error still yields a callback, with an empty map.
                        Map<String, Object> ret = new HashMap<>();
                        if (error != null) {
                            SdkLog.d(TAG, error.toString());
                            ret.put("code", error.getCode());
                            ret.put("message", error.getMessage());
                        }
                        bridgeContext.callBackResult(ret);
                    }
                });
            }
        }
    }


    @GBridgeMethod(callName = "deleteVideo")
    public void deleteVideo(@GBridgeParam(value = "params") JSONObject params, @GBridgeParam() final GBridgeContext gBridgeContext) {
        if (service != null) {
            SdkLog.d(TAG, "deleteVideo" + params.toString());
            // Parameters are passed positionally in the order vid, roleID, serverID; a missing
            // serverID reads as 0.
            DeleteVideoConfig deleteVideoConfig = new DeleteVideoConfig(
                    params.optString("vid"),
                    params.optString("roleID"),
                    params.optInt("serverID")
            );

            service.deleteVideo(deleteVideoConfig, (code) -> {
                    Map<String, Object> ret = new HashMap<>();
                    if (code != null) {
                        SdkLog.d(TAG, "delete res = " + code);

                        ret.put("code", code.getCode());
                        ret.put("message", code.getMessage());
                        // Derived from the code: 0 gives true, and any other code, such as -1,
                        // gives false.
                        ret.put("isSuccess", code.getCode() == 0);
                    }

                    // A null result still calls back, with an empty map and no isSuccess key.
                    gBridgeContext.callBackResult(ret);
                });
        }
    }

    /**
     * 0 and any unlisted value, such as 2, give DEFAULT_TYPE; only 1 and 9 select MP4 and HLS.
     */
    private FormatType getFormatType(int type) {
        switch (type) {
            case 0:
            default:
                return FormatType.DEFAULT_TYPE;
            case 1:
                return FormatType.MP4;
            case 9:
                return FormatType.HLS;
        }
    }

    /**
     * 1, 2 and 3 select 360p, 480p and 720p; 0 and any other value, such as 4, give ALL.
     */
    private Definition getResolutionType(int type) {
        switch (type) {
            case 0:
            default:
                return Definition.ALL;
            case 1:
                return Definition.V360P;
            case 2:
                return Definition.V480P;
            case 3:
                return Definition.V720P;
        }
    }

    /**
     * Only 1 selects H265; 0 and every other value, such as 5, fall back to H264.
     */
    private CodecType getCodecType(int type) {
        switch (type) {
            case 0:
                return CodecType.H264;
            case 1:
                return CodecType.H265;
            default:
                return CodecType.H264;
        }
    }

    @Override
    public String getBridgeTunnel() {
        return mTunnel;
    }
}
