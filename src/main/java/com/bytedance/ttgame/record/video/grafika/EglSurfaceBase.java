/*
 * Holds one EGL surface made through a shared EglCore, either bound to a window or offscreen at a
 * fixed size. It passes current-context, buffer-swap, timestamp and release calls for that surface
 * on to the core. Only one surface can exist at a time: each create call throws unless the
 * previous surface was released. Width and height stay -1 for window surfaces, so their size is
 * asked from EGL on every call, while offscreen sizes are cached. saveFrame reads the current
 * surface's pixels back into a PNG file.
 */
package com.bytedance.ttgame.record.video.grafika;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class EglSurfaceBase {
    protected static final String LOG_TAG = "EglSurfaceBase";

    protected EglCore mEglCore;

    /**
     * EGL_NO_SURFACE marks that no surface exists; both create methods check it and releaseSurface
     * restores it.
     */
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private int mWidth = -1;
    private int mHeight = -1;

    protected EglSurfaceBase(EglCore eglCore){
        mEglCore = eglCore;
    }

    public void createWindowSurface(Object surface){
        if(mEGLSurface != EGL14.EGL_NO_SURFACE){
            throw new IllegalStateException("surface already created");
        }

        mEGLSurface = mEglCore.createWindowSurface(surface);
    }


    public void createPbufferSurface(int width, int height){
        if(mEGLSurface != EGL14.EGL_NO_SURFACE){
            throw new IllegalStateException("surface already created");
        }

        mEGLSurface = mEglCore.createOffscreenSurface(width, height);
        mWidth = width;
        mHeight = height;
    }

    public int getWidth(){
        return mWidth < 0 ? mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH) : mWidth;
    }

    public int getHeight(){
        return mHeight < 0 ? mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT) : mHeight;
    }

    public void releaseSurface(){
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        // Resetting the surface and both sizes lets either create method run again on this object.
        mHeight = mWidth = -1;
    }

    public void makeCurrent(){
        mEglCore.makeCurrent(mEGLSurface);
    }
    
    public void makeCurrentWithReadFrom(EglSurfaceBase readSurface){
        // Binds this surface for drawing and the other object's surface for reading in one call.
        mEglCore.makeCurrentWithRead(mEGLSurface, readSurface.mEGLSurface);
    }

    public void makeCurrentWithReadSurface(EGLSurface readSurface){
        mEglCore.makeCurrentWithRead(mEGLSurface, readSurface);
    }

    public boolean swapBuffers2(){
        boolean result = mEglCore.swapBuffers(mEGLSurface);
        // A failure is only logged, so callers must check the returned flag.
        if(!result){
            VideoLogger.debug(LOG_TAG,"WARNING: swapBuffers() failed");
        }
        return result;
    }

    public void setPresentationTime(long nsecs){
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    public void saveFrame(File file){
        try {
            // glReadPixels reads whichever surface is current, so without this check another
            // surface's pixels could be saved.
            if(!mEglCore.isCurrent(mEGLSurface)){
                throw new RuntimeException("Expected EGL context/surface is not current");
            }

            String fileName = file.toString();

            int width = getWidth();
            int height = getHeight();

            // Four bytes per RGBA pixel: a 1280x720 surface needs 3,686,400 bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            // GL returns rows starting from the bottom of the surface, and they are copied into
            // the bitmap in that order.
            GLES20.glReadPixels(0, 0, width, height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            GlUtils.checkGlError("glReadPixels");
            // Puts the position back at zero so the bitmap copy starts at the first pixel.
            buf.rewind();

            BufferedOutputStream bos = null;
            try{
                bos = new BufferedOutputStream(new FileOutputStream(fileName));
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(buf);
                // PNG is lossless, so the quality value 90 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
                bmp.recycle();
            }finally {
                if(bos != null) {
                    bos.close();
                }
            }

            Log.d(LOG_TAG, "Saved " + width + "x" + height + " frame as '" + fileName + "'");
        } catch (IOException e) {
            // The IOException reaches callers unchanged and undeclared; the throw keyword only
            // satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    public void release() {
        releaseSurface();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
