/*
 * Static helpers for OpenGL ES 3.0 calls: error checking, texture and framebuffer creation, shader
 * program building, and EGL size and version queries. Most errors go through checkGlError, which
 * logs the error, reports a glError event and then throws, so those helpers end in a
 * RuntimeException instead of returning a code. Framebuffer status failures are only logged and
 * reported. Shader compile or link failures return 0 after the GL object is deleted. Each helper
 * acts on the EGL context that is current on the calling thread.
 */
package com.bytedance.ttgame.record.video.grafika;

import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.nio.IntBuffer;

public final class GlUtils {

    private static final String LOG_TAG = "GlUtils";

    @SuppressWarnings("LoopStatementThatDoesntLoop")
    public static boolean checkGlError(String op) {
        boolean error = false;
        int glError;
        while ((glError = GLES30.glGetError()) != GLES30.GL_NO_ERROR) {
            String errorMessage = op
                    + ": glError[0x" + Integer.toHexString(glError) + "] "
                    + getGlErrorString(glError);
            EventTracker.event("glError")
                    .put("message", errorMessage)
                    .report();
            VideoLogger.error(LOG_TAG, errorMessage);
            error = true;
            throw new RuntimeException(errorMessage);
        }
        return !error;
    }


    /**
     * target receives the color encoding of the back buffer of the bound framebuffer, which is
     * read from its first slot.
     */
    public static int getFramebufferAttachmentParameter(IntBuffer target){
        GLES30.glGetFramebufferAttachmentParameteriv(GLES30.GL_FRAMEBUFFER,
                GLES30.GL_BACK,
                GLES30.GL_FRAMEBUFFER_ATTACHMENT_COLOR_ENCODING,
                target);
        checkGlError("glGetFramebufferAttachmentParameteriv");
        return target.get(0);
    }

    /**
     * Generates one texture into buffer's first slot and sets linear filtering and edge clamping.
     * It then unbinds, so GL_TEXTURE_2D is left at 0 rather than at any earlier binding.
     */
    public static int createTexture2D(IntBuffer buffer) {
        GLES30.glGenTextures(1, buffer);
        int textureId = buffer.get(0);
        GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES30.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES30.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES30.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("gen2DTexture");
        GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    public static int createFramebuffer(IntBuffer buffer){
        GLES30.glGenFramebuffers(1, buffer);
        checkGlError("genFrameBuffer");
        return buffer.get(0);
    }

    /**
     * Reads into buffer and returns its first value; this helper makes no error check.
     */
    public static int getInteger(int type, IntBuffer buffer){
        GLES30.glGetIntegerv(type, buffer);
        return buffer.get(0);
    }

    /**
     * Returns the status either way; a status other than complete is logged and reported but not
     * thrown.
     */
    public static int checkFramebufferStatus(int type){
        int bufferStatus = GLES30.glCheckFramebufferStatus(type);
        if (bufferStatus != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            String errMsg = "glCheckFramebufferStatus: bufferStatus[0x"
                    + Integer.toHexString(bufferStatus) + "] "
                    + getGlErrorString(bufferStatus);
            EventTracker.event("glError")
                    .put("message", errMsg)
                    .report();
            VideoLogger.error(LOG_TAG, errMsg);
        }
        return bufferStatus;
    }

    public static int createProgram(String vertexSource, String fragmentSource){
        int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        // If either shader fails to compile, the whole result is 0.
        if (vertexShader == 0 || pixelShader == 0) {
            return 0;
        }

        int program = GLES30.glCreateProgram();
        // checkGlError returns true or throws, so this test comes down to program == 0.
        if(checkGlError("glCreateProgram") && program == 0){
            VideoLogger.error(LOG_TAG,"Could not create program");
            return 0;
        }

        GLES30.glAttachShader(program, vertexShader);
        GlUtils.checkGlError("glAttachShader: vertexShader");

        GLES30.glAttachShader(program, pixelShader);
        GlUtils.checkGlError("glAttachShader: fragmentShader");

        GLES30.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);
        // On a link failure the info log is logged and the program deleted, so callers see 0.
        if (linkStatus[0] != GLES30.GL_TRUE) {
            VideoLogger.error(LOG_TAG,"Could not link program: ");
            VideoLogger.error(LOG_TAG,GLES30.glGetProgramInfoLog(program));
            GLES30.glDeleteProgram(program);
            program = 0;
        }
        return program;

    }


    /**
     * Returns 0 when compilation fails, after the info log is logged and the shader deleted.
     */
    private static int loadShader(int shaderType, String src){
        int shader = GLES30.glCreateShader(shaderType);
        GlUtils.checkGlError("glCreateShader type =" + shaderType);
        GLES30.glShaderSource(shader, src);
        GLES30.glCompileShader(shader);
        int compiled[] = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES30.GL_TRUE) {
            VideoLogger.error(LOG_TAG,"Could not compile shader " + (shaderType == GLES30.GL_VERTEX_SHADER ? "GL_VERTEX_SHADER" : "GL_FRAGMENT_SHADER")+":");
            VideoLogger.error(LOG_TAG," " + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Both sizes come from the current draw surface. buffer must have a backing array, because EGL
     * writes into buffer.array() and each value is read back from index 0; array() throws for
     * buffers without one, such as direct buffers.
     */
    public static void querySurfaceSize(IntBuffer buffer, Point result){
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLDisplay display = EGL14.eglGetCurrentDisplay();

        EGL14.eglQuerySurface(display, drawSurface, EGL14.EGL_HEIGHT, buffer.array(), 0);
        int height = buffer.get(0);

        EGL14.eglQuerySurface(display, drawSurface, EGL14.EGL_WIDTH, buffer.array(), 0);
        int width = buffer.get(0);

        if(result == null){
            result = new Point();
        }

        result.set(width, height);
    }

    /**
     * Gives the client API major version of the current context, for example 2 or 3.
     */
    public static int getGlContextVersion() {
        final int[] glContextVersion = new int[1];
        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        EGL14.eglQueryContext(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentContext(),
                EGL_CONTEXT_CLIENT_VERSION, glContextVersion, 0);
        return glContextVersion[0];
    }


    /**
     * Maps a GL error code to short text. Non-zero framebuffer status values match no case and
     * read as unknown.
     */
    public static String getGlErrorString(int glError) {
        String errorString;
        switch (glError) {
            case GLES30.GL_NO_ERROR:
                errorString = "no error";
                break;
            case GLES30.GL_INVALID_ENUM:
                errorString = "invalid enum";
                break;
            case GLES30.GL_INVALID_VALUE:
                errorString = "invalid value";
                break;
            case GLES30.GL_INVALID_OPERATION:
                errorString = "invalid operation";
                break;
            case GLES30.GL_OUT_OF_MEMORY:
                errorString = "out of memory";
                break;
            case 0x0503: // GL_STACK_OVERFLOW
                errorString = "stack overflow";
                break;
            case 0x0504: // GL_STACK_UNDERFLOW
                errorString = "stack underflow";
                break;
            default:
                errorString = "unknown";
                break;
        }
        return errorString;
    }
}
