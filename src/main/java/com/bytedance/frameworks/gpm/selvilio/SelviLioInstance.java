/*
 * Default instance: it reports itself unsupported and ignores every game lifecycle call, and
 * brand-specific subclasses can override these.
 */
package com.bytedance.frameworks.gpm.selvilio;

import android.content.Context;

public class SelviLioInstance {
    public SelviLioInstance(Context context) {

    }

    public boolean isSupported() { return false; }

    public void gameStart() {};

    public void gameEnd() {};

    public void gameLoading(boolean isLoading) {};

    public void gameBurst(boolean isBurst) {};

}
