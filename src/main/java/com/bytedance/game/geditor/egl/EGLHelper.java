/*
 * Owns one EGL display, context and window surface for rendering into an Android Surface such as
 * an encoder's input. start must succeed before swapBuffers or setPresentationTime are used. Each
 * step of start checks its result and throws with the EGL error code in hex. release undoes start
 * in reverse and resets the three handles, so it can follow a failed or partial start and can run
 * more than once.
 */
package com.bytedance.game.geditor.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.bytedance.game.geditor.api.ProcessorErrorCode;
import com.bytedance.game.geditor.model.ProcessorException;
import com.bytedance.game.geditor.model.ProcessorSubError;

/**
 * The render thread's own EGL display, context and window surface over the encoder's input
 * surface. Every call runs on the thread that called start.
 */
public class EGLHelper {
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    /**
     * Creates the context and a window surface on outputSurface and makes them current. Throws
     * ProcessorException(ERROR_EGL, CREATE_EGL_FAILED) when a step fails.
     */
    public void start(EglConfigAttributes configAttributes, EglContextAttributes contextAttributes, Surface outputSurface)
            throws ProcessorException {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw eglError("eglGetDisplay");
        }
        // eglInitialize writes the major version into index 0 and the minor version into index 1.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw eglError("eglInitialize");
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config; numConfigs catches the case where the call
        // succeeds but nothing matches, which would leave configs[0] null.
        if (!EGL14.eglChooseConfig(display, configAttributes.toAttributeArray(), 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw eglError("eglChooseConfig " + configAttributes);
        }
        // The share context is EGL_NO_CONTEXT, so textures and programs of other contexts are not
        // visible in this one.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes.toAttributeArray(), 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw eglError("eglCreateContext");
        }
        // The attribute list holds only the terminator, so the window surface gets default
        // attributes.
        surface = EGL14.eglCreateWindowSurface(display, configs[0], outputSurface, new int[]{EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw eglError("eglCreateWindowSurface");
        }
        // The same surface is both the draw and the read target; the GL calls in GlTextureHelper
        // need this context current on this thread.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw eglError("eglMakeCurrent");
        }
    }

    public EGLSurface getSurface() {
        return surface;
    }

    /**
     * Takes the surface explicitly, with getSurface supplying the one made by start; on an
     * encoder's input surface, each swap hands one frame to the encoder.
     */
    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * The time stamp, in nanoseconds, that the encoder gets for the next swapped frame.
     */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // Applies to the buffer swapped next, so it goes before swapBuffers; e.g. frame 30 at 30
        // fps gets 1_000_000_000 ns.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds first, so the surface and context are not current on this thread while they
            // are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            // Frees this thread's EGL state before the display is terminated.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // Reset even when display was never set, so a repeated release finds nothing to destroy
        // and a later start sees only empty handles.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }

    private static ProcessorException eglError(String step) {
        // Built right after the failing EGL call, so eglGetError still returns that call's error,
        // which is appended in hex after the step name.
        return new ProcessorException(ProcessorErrorCode.ERROR_EGL, ProcessorErrorCode.toMsg(ProcessorErrorCode.ERROR_EGL),
                ProcessorSubError.CREATE_EGL_FAILED,
                step + " failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
}
