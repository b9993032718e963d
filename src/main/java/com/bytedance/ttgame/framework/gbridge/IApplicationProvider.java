/*
 * Interface through which bridge modules reach the app. GBridgeManager.init installs an
 * implementation, and getApplicationProvider returns null before that.
 */
package com.bytedance.ttgame.framework.gbridge;

import android.app.Activity;
import android.app.Application;

/** What a bridge module gets from the game's app: the application and the activity in front. */
public interface IApplicationProvider {
    Application getApplication();

    /** Null while no activity of the app is resumed. */
    Activity getCurrentActivity();
}
