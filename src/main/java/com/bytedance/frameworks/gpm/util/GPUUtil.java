/*
 * Wraps GLES20.glGetString for the vendor, renderer and extension strings, and maps a null result
 * to "".
 */
package com.bytedance.frameworks.gpm.util;

import android.opengl.GLES20;

/**
 * GPU strings of the OpenGL ES context current on the calling thread (the game's render
 * thread); "" where no context is current.
 */
public class GPUUtil {
    public static String getGPUVendor() {
        return glString(GLES20.GL_VENDOR);
    }

    public static String getGPUModel() {
        return glString(GLES20.GL_RENDERER);
    }

    /**
     * The extension names come back as one space-separated string.
     */
    public static String getGLExtensions() {
        return glString(GLES20.GL_EXTENSIONS);
    }

    private static String glString(int name) {
        String value = GLES20.glGetString(name);
        return value == null ? "" : value;
    }
}
