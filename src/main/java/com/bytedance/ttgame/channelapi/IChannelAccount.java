/*
 * Describes the contract a channel fulfils for accounts. Setup and after-logout answers come
 * through IChannelCallback. General actions return nothing and answer on the callback given to
 * registerGeneralCallback. Activity results are handed to onActivityResult.
 */
package com.bytedance.ttgame.channelapi;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** A channel's account side, as the account module drives it (ChannelAdapterAccount). */
public interface IChannelAccount {
    /** config: the channel config as JSON. */
    void init(Context context, String config, IChannelCallback<String> callback);

    void afterLogout(Context context, IChannelCallback<String> callback);

    /** Whether the channel's accounts are the SDK's own (bsdk) accounts. */
    boolean isTTSdkAccount();

    void generalAction(JSONObject action);

    void registerGeneralCallback(IChannelCallback<JSONObject> callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
