/*
 * Provides network helpers to modules: a log network client, the client install id with its setter
 * and generator, and the common URL parameters. CloudService uses newTTLogNetworkClient for its
 * config GET.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.main.internal.net.INetworkClient;

import java.util.Map;

public interface INetService extends IModuleApi {
    INetworkClient newTTLogNetworkClient(Context context);

    /** The id of this client install, sent with account requests. */
    String getClientUUID();

    void setClientUUID(String uuid);

    String createNewUUID();

    /** The url with the common parameters and the extra ones added. */
    String addCommonParams(String url, boolean isApi, Map<String, String> extra);
}
