/*
 * Bridges the game's share call to IShareService. doShare registers the result event on the
 * caller's tunnel, looks up the service, and builds a TTShareModel whose listener sends the result
 * back on that same tunnel. It then opens either the panel or a direct share. Each request carries
 * its own tunnel in the listener, so results from overlapping shares don't mix.
 */
package com.bytedance.ttgame.module.share.bridge;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.gbridge.spi.ServiceManager;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The game's share request over the bridge, run by ShareTransferFragment. The result goes back on
 * the request's tunnel as the event shareResultEvent {code, message, extraErrorCode,
 * extraErrorMessage, detailErrorCode}.
 */
public class ShareModule {
    /**
     * The event name the game listens for; registerEvent and sendEvent must use the same string.
     */
    public static final String ShareResultEvent = "shareResultEvent";

    /**
     * userPanel shows the share panel panelId, else shareSource names the target (a
     * TTShareItemType value). The video is the local videoPath, else the web videoCoverUrl; the
     * hashtag and the extra JSON go to the short-video channel, the extra JSON as its state.
     * contentType, thumbImagePath, aweId, imageCode and the weibo arguments are read by no target
     * in this build. The fragment is the host that the target's result comes back to.
     */
    public static void doShare(String tunnel, Activity activity, boolean userPanel, String panelId,
                               String title, String desc, String localImagePath, String thumbImagePath,
                               String webImageUrl, String url, String videoCoverUrl, String videoPath,
                               int contentType, int shareSource, String aweId, String aweHashTag,
                               String aweExtraInfo, String sgName, String secName, String exparam,
                               Fragment fragment, String imageCode) {
        // Registered first, so even the missing-service error below reaches the game.
        GBridgeManager.registerEvent(tunnel, ShareResultEvent);
        IShareService shareService = (IShareService) ServiceManager.get()
                .getService("com.bytedance.ttgame.module.share.api.IShareService");
        // With no service the game gets code -1 and detailErrorCode 0, and nothing is shown.
        if (shareService == null) {
            sendResult(tunnel, new GSDKError(-1, "share service is not registered"), 0);
            return;
        }
        TTShareModel model = new TTShareModel.Builder()
                .setShareType(userPanel ? null : TTShareItemType.fromValue(shareSource))
                .setPanelId(panelId)
                .setTitle(title)
                .setText(desc)
                .setImageUrl(webImageUrl)
                .setLocalImagePath(localImagePath)
                .setTargetUrl(url)
                .setVideoUrl(!TextUtils.isEmpty(videoPath) ? videoPath : videoCoverUrl)
                .setHashTag(TextUtils.isEmpty(aweHashTag) ? null : new ArrayList<>(Collections.singletonList(aweHashTag)))
                .setExtraParams(aweExtraInfo)
                .setHostFragment(fragment)
                .setEventCallBack(result -> sendResult(tunnel, result.getError(), result.getDetailErrorCode()))
                .build();
        if (userPanel) {
            shareService.showPanel(activity, model);
        } else {
            shareService.share(activity, model);
        }
    }

    /**
     * Flattens a GSDKError and the target's code into the JSON that the game reads from
     * shareResultEvent.
     */
    private static void sendResult(String tunnel, GSDKError error, int detailErrorCode) {
        JSONObject data = new JSONObject();
        // JSONObject.put declares JSONException. If it is thrown, the event still goes out with
        // the keys put before it.
        try {
            data.put("code", error.getCode())
                    .put("message", error.getMessage())
                    .put("extraErrorCode", error.getExtraErrorCode())
                    .put("extraErrorMessage", error.getExtraErrorMessage())
                    .put("detailErrorCode", detailErrorCode);
        } catch (JSONException ignored) {
        }
        GBridgeManager.sendEvent(tunnel, ShareResultEvent, data);
    }
}
