package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.main.internal.net.INetworkClient;

public interface INetService extends IModuleApi {
    INetworkClient newTTLogNetworkClient(Context context);

    /** The id of this client install, sent with account requests. */
    String getClientUUID();

    void setClientUUID(String uuid);

    String createNewUUID();
}
