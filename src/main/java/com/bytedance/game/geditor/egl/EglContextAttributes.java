/*
 * Holds chained settings for creating an EGL context, the client version defaulting to 2.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.EGL14;

public class EglContextAttributes {

    /**
     * 获取或设置 EGL 上下文客户端版本
     */
    private int clientVersion = 2;

    /**
     * 获取或设置 EGL 上下文调试标志
     */
    private boolean debugFlag;

    public EglContextAttributes setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public EglContextAttributes setDebugFlag(boolean debugFlag) {
        this.debugFlag = debugFlag;
        return this;
    }

    public boolean isDebugFlag() {
        return debugFlag;
    }

    /**
     * Emits only the client version pair plus the EGL_NONE terminator; the debug flag is left out
     * and is read separately via isDebugFlag.
     */
    int[] toAttributeArray() {
        return new int[]{
            EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion,
            EGL14.EGL_NONE
        };
    }
}
