/*
 * Converts share extras between the module's TTDYMicroAppInfo and TTShareModel.Builder types and
 * the a_2 and MicroAppInfo types used by the share channel. setExtraInfo builds an a_2 from a
 * state string, a hashtag list and micro app info. copyExtrInfo reads such an object back into a
 * TTShareModel.Builder.
 */
package com.bytedance.ttgame.module.share.utils;

import android.app.Application;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.base.MicroAppInfo;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.log.IGLogService;
import com.bytedance.ttgame.module.share.api.entity.TTDYAnchorAppInfo;
import com.bytedance.ttgame.module.share.api.entity.TTDYMicroAppInfo;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ug.sdk.share.channel.tiktok.model.a_2;

import java.util.ArrayList;

public class ShareUtils {
    private final static String TAG = "gsdk_share_service";

    /**
     * Fetched once when the class loads and used only for debug logging.
     */
    private static IGLogService logService = ModuleManager.INSTANCE.getService(IGLogService.class);


    /**
     * Always returns a new a_2. An empty or null state, a null hashtag list or null micro app info
     * leaves that part unset, and the four micro app fields are copied one by one into a new
     * MicroAppInfo.
     */
    public static a_2 setExtraInfo(String state, ArrayList<String> hashTagList, TTDYMicroAppInfo tiktokMicroAppInfo, TTDYAnchorAppInfo anchorAppInfo) {
        logService.d(TAG, "ShareUtils.setExtraInfo");
        a_2 extra = new a_2();
        if (!TextUtils.isEmpty(state)) {
            extra.setState(state);
        }

        if (tiktokMicroAppInfo != null) {
            MicroAppInfo microAppInfo = new MicroAppInfo();
            microAppInfo.setAppId(tiktokMicroAppInfo.getAppId());
            microAppInfo.setAppTitle(tiktokMicroAppInfo.getAppTitle());
            microAppInfo.setDescription(tiktokMicroAppInfo.getDescription());
            microAppInfo.setAppUrl(tiktokMicroAppInfo.getAppUrl());
            extra.setMicroAppInfo(microAppInfo);
        }

        if (hashTagList != null) {
            extra.setHashTagList(hashTagList);
        }

        return extra;
    }

    public static void copyExtrInfo(TTShareModel.Builder builder, Object extraInfo) {
        logService.d(TAG, "ShareUtils.copyExtrInfo");
        // Anything that is not an a_2, including null, leaves the builder unchanged.
        if (extraInfo != null && extraInfo instanceof a_2) {
            a_2 extra = (a_2) extraInfo;
            // State and hashtag list are set on the builder even when they are null, while micro
            // app info is set only when present.
            builder.setExtraParams(extra.getState());
            builder.setHashTag(extra.getHashTagList());
            MicroAppInfo microAppInfo = extra.getMicroAppInfo();
            if (microAppInfo != null) {
                TTDYMicroAppInfo tiktokMicroAppInfo = new TTDYMicroAppInfo();
                tiktokMicroAppInfo.setAppId(microAppInfo.getAppId());
                tiktokMicroAppInfo.setAppTitle(microAppInfo.getAppTitle());
                tiktokMicroAppInfo.setDescription(microAppInfo.getDescription());
                tiktokMicroAppInfo.setAppUrl(microAppInfo.getAppUrl());
                builder.setTTDYMicroAppInfo(tiktokMicroAppInfo);
            }
        }
    }

    public static void initAnchorSdk(Application application, String clientKey) {
    }

}
