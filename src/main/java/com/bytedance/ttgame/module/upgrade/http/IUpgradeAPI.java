/*
 * Declares the two upgrade-check requests for the retrofit2 client: a GET that sends the channel,
 * app and version ids as query parameters, and a POST that sends a prepared request body. Both
 * take the full target URL on each call, plus a flag for adding common parameters.
 */
package com.bytedance.ttgame.module.upgrade.http;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse;

import gsdk.impl.upgrade.DEFAULT.UpgradeResponse;

import okhttp3.RequestBody;

public interface IUpgradeAPI {
    @GET
    Call<UpgradeCheckResponse> fetchUpgradeInfo(@AddCommonParam boolean addCommonParam,
                                                @Url String url,
                                                @Query("channelId") String channelId,
                                                @Query("appId") String appId,
                                                @Query("versionId") String versionId,
                                                @ExtraInfo Object extraInfo);

    /**
     * Unlike the GET, the caller builds the body itself, and the response maps to UpgradeResponse.
     */
    @POST
    Call<UpgradeResponse> fetchUpgradeInfoV2(
            @AddCommonParam boolean addCommonParam,
            @Url String url,
            @Body RequestBody requestBody
    );
}
