/*
 * Wraps each backend call of the screen-record module as a cold RxJava stream that does nothing
 * until subscribed. Each method starts from a single dummy item, moves to the IO scheduler, sends
 * a GET or POST to ReplayManager.getHost() plus a fixed path through the injected INetClient, and
 * casts the reply data to a String. Most methods then map that text to a typed response with
 * JsonUtil.gson. Some wrap it in a BaseResponse envelope parsed by hand. fetchUserVideoList and
 * deleteVideoRecord return the raw text.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.lib.common.INetClient
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Holds no state of its own besides netclient. The host is read again on every subscription, so a
 * host change affects only requests made after it.
 */
internal class NetApiIDefaultmpl constructor(val netclient: INetClient): INetApi{

    override fun fetchVCloudConfig(bodyParams: Map<String, String>): Observable<FetchVCloudConfigResponse> {
        // just(1) only triggers the chain. observeOn(Schedulers.io()) moves the maps after it onto
        // an IO thread, so the blocking request runs there and not on the subscriber's thread.
        // Each new subscription sends a new request.
        return Observable.just(1)
            .observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/upload_sign",bodyParams,null).data as String  }
            .map {
                // If the body is malformed JSON, gson throws, and the error reaches the subscriber
                // as onError instead of an item.
                JsonUtil.gson.fromJson(it, FetchVCloudConfigResponse::class.java)
            }
    }

    override fun uploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse> {
        return Observable.just(1)
            .observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/cut",bodyParams,null).data as String  }
            .map {
                JsonUtil.gson.fromJson(it, UploadJsonResponse::class.java)
            }
    }

    override fun uploadVids(bodyParams: Map<String, String>): Observable<UploadVidResponse> {
        return Observable.just(1)
            .observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/fragments",bodyParams,null).data as String  }
            .map {
                JsonUtil.gson.fromJson(it, UploadVidResponse::class.java)
            }
    }

    /**
     * This posts to the same status endpoint as queryProcessedVideo and queryProcessedVideosV2,
     * and parses the reply the same way.
     */
    override fun queryProcessedVideos(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse> {
        return Observable.just(1)
            .observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/status",bodyParams,null).data as String  }
            .map {
            JsonUtil.gson.fromJson(it, ProcessedVideosResponse::class.java)
        }
    }

    override fun queryProcessedVideo(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse> {
        return Observable.just(1)
            .observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/status",bodyParams,null).data as String  }
            .map {
            JsonUtil.gson.fromJson(it, ProcessedVideosResponse::class.java)
        }
    }

    override fun getEditorResource(queryParams: Map<String, String>): Observable<GetEditorResResponse> {
        return Observable.just(1)
            .observeOn(Schedulers.io())
            .map { netclient.get(ReplayManager.getHost() + "gsdk/video_record/local/resource",queryParams,null).data as String  }
            .map {
            JsonUtil.gson.fromJson(it, GetEditorResResponse::class.java)
        }
    }

    override fun localUploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse> {
        return Observable.just(1)
            .observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/local/cut_info",bodyParams,null).data as String  }
            .map {
            JsonUtil.gson.fromJson(it, UploadJsonResponse::class.java)
        }
    }

    /**
     * This is the Single form of the status query: it succeeds with one item or fails, and never
     * completes empty.
     */
    override fun queryProcessedVideosV2(bodyParams: Map<String, String>): Single<ProcessedVideosResponse> {
        return Single.just(1)
            .observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/status",bodyParams,null).data as String  }
            .map {
            JsonUtil.gson.fromJson(it, ProcessedVideosResponse::class.java)
        }
    }

    override fun uploadPictureIds(bodyParams: Map<String, String>): Single<UploadVidResponse> {
        return Single.just(1).observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/pic_fragments",bodyParams,null).data as String }
            .map { JsonUtil.gson.fromJson(it, UploadVidResponse::class.java) }
    }

    override fun pickPictures(bodyParams: Map<String, String>): Single<BaseResponse<PicturePickResponseData>> {
        return Single.just(1).observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/pic_cut",bodyParams,null).data as String }
            .map {
                // JSONObject throws JSONException when the text is not a JSON object, and that
                // fails the Single.
                val json = JSONObject(it)
                // A missing code gives -1, so callers can tell it apart from any code the server
                // really sent.
                val code = json.optInt("code", -1)
                val message = json.optString("message", "")
                val log_id = json.optString("log_id", "")
                // When data is a nested object, optString returns its JSON text, for example
                // {"a":1} becomes the string "{\"a\":1}", which gson parses again into the typed
                // payload. A missing data field gives an empty string.
                val data = json.optString("data")
                BaseResponse(code, message, log_id, JsonUtil.gson.fromJson(data, PicturePickResponseData::class.java))
            }
    }

    override fun fetchPictureUploadConfig(bodyParams: Map<String, String>): Single<BaseResponse<PictureUploadConfigResponseData>> {
        return Single.just(1).observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/pic_upload_sign",bodyParams,null).data as String }
            .map {
                val json = JSONObject(it)
                val code = json.optInt("code", -1)
                val message = json.optString("message", "")
                val log_id = json.optString("log_id", "")
                val data = json.optString("data")
                BaseResponse(code, message, log_id, JsonUtil.gson.fromJson(data, PictureUploadConfigResponseData::class.java))
            }
    }

    /**
     * The reply is parsed as UploadVidResponse, the same type uploadVids and uploadPictureIds use.
     */
    override fun uploadActivityInfo(bodyParams: Map<String, String>): Single<UploadVidResponse> {
        return Single.just(1).observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/activity_fragments",bodyParams,null).data as String }
            .map { JsonUtil.gson.fromJson(it, UploadVidResponse::class.java) }
    }

    override fun queryShareInfo(queryParams: Map<String, String>): Single<BaseResponse<ShareInfoResponseData>> {
        return Single.just(1).observeOn(Schedulers.io())
            .map { netclient.get(ReplayManager.getHost() + "gsdk/video_record/share_info",queryParams,null).data as String }
            .map {
                val json = JSONObject(it)
                val code = json.optInt("code", -1)
                val message = json.optString("message", "")
                val log_id = json.optString("log_id", "")
                val data = json.optString("data")
                BaseResponse(code, message, log_id, JsonUtil.gson.fromJson(data, ShareInfoResponseData::class.java))
            }
    }

    override fun asyncLocalEditorStatus(bodyParams: Map<String, String>): Observable<AsyncStatusResponse> {
        return Observable.just(1).observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/async/status",bodyParams,null).data as String }
            .map { JsonUtil.gson.fromJson(it, AsyncStatusResponse::class.java) }
    }

    /**
     * No parsing happens here: the caller gets the raw body text and must decode it.
     */
    override fun fetchUserVideoList(queryParams: Map<String, String>): Observable<String> {
        return Observable.just(1).observeOn(Schedulers.io())
            .map { netclient.get(ReplayManager.getHost() + "gsdk/video_record/list",queryParams,null).data as String }
    }

    /**
     * This also returns the raw body text, inside a Single.
     */
    override fun deleteVideoRecord(bodyParams: Map<String, String>): Single<String> {
        return Single.just(1).observeOn(Schedulers.io())
            .map { netclient.post(ReplayManager.getHost() + "gsdk/video_record/del",bodyParams,null).data as String }
    }

    override fun getVESDKAuthParam(queryParams: Map<String, String>): Observable<VESDKAuthParamResponse> {
        return Observable.just(1).observeOn(Schedulers.io())
            .map { netclient.get(ReplayManager.getHost() + "gsdk/video_record/ve_token",queryParams,null).data as String }
            .map { JsonUtil.gson.fromJson(it, VESDKAuthParamResponse::class.java) }
    }

}
