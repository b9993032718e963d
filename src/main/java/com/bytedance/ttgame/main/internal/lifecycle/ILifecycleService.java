/*
 * Lets a module add Android activity lifecycle callbacks through this service, handing over the
 * callback alone.
 */
package com.bytedance.ttgame.main.internal.lifecycle;

import android.app.Application;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

public interface ILifecycleService extends IModuleApi {
    void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback);
}
