/*
 * Debug helpers for capturing GL output. saveFrame reads the current EGL draw surface back and
 * writes it as a PNG, and getDumpPath builds a location under the app's external pictures
 * directory. saveFrame does nothing unless perf logging is enabled, and it must run on a thread
 * with a current EGL context.
 */
package com.bytedance.ttgame.record.video.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.os.Environment;

import com.bytedance.ttgame.record.video.grafika.GlUtils;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

final class GlDumpUtils {
    private static final String TAG = "DumpUtils";

    /**
     * Saves the current EGL draw surface to a PNG file.
     */
    public static void saveFrame(String filename) {
        if (!VideoLogger.isPerfEnabled() || filename == null) {
            return;
        }

        File tmpFile = new File(filename);

        // Any existing file is removed first, so the output is always freshly written.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);

        IntBuffer colorBuffer = IntBuffer.allocate(1);

        // array() returns the buffer's backing array, so values that eglQuerySurface writes into
        // it are read back through get(0).
        int[] ret = colorBuffer.array();
        EGL14.eglQuerySurface(display, surface, EGL14.EGL_WIDTH, ret, 0);
        int width = colorBuffer.get(0);

        EGL14.eglQuerySurface(display, surface, EGL14.EGL_HEIGHT, ret, 0);
        int height = colorBuffer.get(0);

        // Four bytes per pixel for RGBA8: a 1280 by 720 surface needs 3,686,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // The implementation's preferred read format and type are only logged; the read below
        // always requests RGBA unsigned bytes.
        GLES30.glGetIntegerv(GLES30.GL_IMPLEMENTATION_COLOR_READ_FORMAT, colorBuffer);
        int readFormat = colorBuffer.get(0);

        GLES30.glGetIntegerv(GLES30.GL_IMPLEMENTATION_COLOR_READ_TYPE, colorBuffer);
        int readType = colorBuffer.get(0);

        VideoLogger.debug(TAG, "format: 0x" + Integer.toHexString(readFormat)
                + ", type: 0x" + Integer.toHexString(readType));

        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
        GlUtils.checkGlError("glReadPixels");
        // Rewinds so that copyPixelsFromBuffer starts at the first pixel.
        buffer.rewind();

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buffer);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
            VideoLogger.debug(TAG, "saveFrame: " + filename);
            bmp.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Returns the dump directory path, or the path of the named file inside it
    public static String getDumpPath(Context context, String unusedFlag) {
        if (context == null) {
            return null;
        }

        File filesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (unusedFlag == null || unusedFlag.isEmpty()) {
            return filesDir.getAbsolutePath();
        }

        return filesDir.getAbsolutePath() + "/" + unusedFlag;
    }

}
