/*
 * Both calls answer only through the callback, with a CookieResult that holds the error and the
 * switch state, never as a return value.
 */
package com.bytedance.ttgame.module.compliance.api.cookie;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/**
 * The logged-in user's cookie-consent switch, kept by the game server.
 */
public interface ICookieService extends IModuleApi {
    void queryCookieSwitchStatus(ICallback<CookieResult> callback);

    void modifyCookieSwitchStatus(boolean enable, ICallback<CookieResult> callback);
}
