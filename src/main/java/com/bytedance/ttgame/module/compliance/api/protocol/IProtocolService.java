/*
 * Opens the panel in the given activity, with or without a listener. Also answers synchronously
 * whether the protocol version changed, and delivers both addresses through a callback as one
 * ProtocolAddressData.
 */
package com.bytedance.ttgame.module.compliance.api.protocol;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData;

/**
 * The game's user agreement and privacy policy: their addresses, and whether they changed.
 */
public interface IProtocolService extends IModuleApi {
    void openProtocolPanel(Activity activity, IProtocolPanelCallback callback);

    void openProtocolPanel(Activity activity);

    boolean checkProtocolVersion();

    void protocolAddress(Activity activity, ICallback<ProtocolAddressData> callback);
}
