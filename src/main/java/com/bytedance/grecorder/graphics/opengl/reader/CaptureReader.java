/*
 * Captures one frame of a GL texture as a Bitmap on a dedicated Looper thread. The constructor
 * starts that thread, blocks until its handler exists, then queues a start message. That message
 * builds an EGL context shared with the caller's, a window surface over an ImageReader, and a
 * FrameDrawer. Each capture call queues a draw of the texture into that surface. The first image
 * the ImageReader receives becomes a Bitmap for the listener, after which the thread releases its
 * GL objects and quits. All GL work runs on the capture thread in message order.
 */
package com.bytedance.grecorder.graphics.opengl.reader;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.grecorder.base.api.Recorder;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.graphics.opengl.gles.EglCore;
import com.bytedance.grecorder.graphics.opengl.gles.FrameDrawer;
import com.bytedance.grecorder.graphics.opengl.gles.TextureProgram;
import com.bytedance.grecorder.graphics.opengl.gles.WindowSurface;
import com.bytedance.grecorder.graphics.opengl.impl.GameEngine;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class CaptureReader implements Runnable {
    private static final String TAG = "CaptureReader";

    private static final int MSG_START_CAPTURE = 0;
    private static final int MSG_STOP_CAPTURE = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_QUIT = 3;

    private ImageReader imageReader;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    private FrameDrawer frameDrawer;
    private int textureId;
    /**
     * Reset to identity before each draw, so the only transform applied is the FrameDrawer's
     * rotation.
     */
    private static final float[] texMatrix = new float[16];

    /**
     * Guards ready, running and the handoff of handler between the constructing thread and the
     * capture thread.
     */
    private Object lock = new Object();
    private boolean ready;
    private boolean running;
    /**
     * Written on the capture thread and read without the lock in stopCaptureThread, hence
     * volatile.
     */
    private volatile CaptureHandler handler;
    private Recorder.BitmapCaptureListener bitmapListener;
    private GameEngine engineConfig;

    public CaptureReader(CaptureConfig captureConfig, GameEngine gameEngine, Recorder.BitmapCaptureListener listener) {
        this.bitmapListener = listener;
        this.engineConfig = gameEngine;
        startCaptureThread(captureConfig);
    }

    @Override
    public void run() {
        // The looper must be prepared before the Handler is created, because the Handler binds to
        // this thread's looper. Setting ready and notifying under the lock wakes
        // startCaptureThread.
        Looper.prepare();
        synchronized (lock) {
            handler = new CaptureHandler(this);
            ready = true;
            lock.notify();
        }
        // Blocks until MSG_QUIT. Afterwards the state is cleared, so capture returns early.
        Looper.loop();
        if (Logger2.enable()) {
            Logger2.d(TAG, "Capture thread exiting");
        }
        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }
    }


    public void capture() {
        // The timestamp comes from System.nanoTime at call time, not from the frame, and capture
        // silently does nothing before the thread is ready or after it has exited.
        long timeStamp = System.nanoTime();
        CaptureHandler captureHandler;
        synchronized (lock) {
            if (!ready) {
                return;
            }
            captureHandler = handler;
        }
        if (timeStamp == 0) {
            Logger2.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
            return;
        }
        // Message args are ints, so the 64-bit time is split. For example, 0x0000000500000003
        // becomes arg1 5 and arg2 3, which handleMessage joins again.
        captureHandler.sendMessageDelayed(captureHandler.obtainMessage(MSG_FRAME_AVAILABLE, (int) (timeStamp >> 32), (int) timeStamp, null), 0);
        if (Logger2.enable()) {
            Logger2.d(TAG, "capture");
        }
    }

    private void startCaptureThread(CaptureConfig captureConfig) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "start Capture thread");
        }
        synchronized (lock) {
            // The running flag stops a second thread from starting. The wait loop tolerates
            // spurious wakeups and ignores interrupts, so the constructor blocks until the handler
            // exists.
            if (running) {
                Logger2.w(TAG, "Capture thread already running");
                return;
            }
            running = true;
            new Thread(this, "CaptureReader").start();
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        // Queued first, so setup runs before any frame message that capture posts.
        handler.sendMessage(handler.obtainMessage(MSG_START_CAPTURE, captureConfig));
    }

    private void stopCaptureThread() {
        if (Logger2.enable()) {
            Logger2.d(TAG, "stop Capture thread");
        }
        // STOP is queued before QUIT so GL objects are released on the capture thread before its
        // looper ends; a null handler means the thread is already gone.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_STOP_CAPTURE));
            handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        }
    }

    private void handleDrawFrame(long timestamp) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "handleDrawFrame");
        }
        // Frames queued before setup or after release are dropped here.
        if (frameDrawer == null) {
            return;
        }
        Matrix.setIdentityM(texMatrix, 0);
        frameDrawer.drawFrame(textureId, texMatrix);
        // The capture time becomes the presentation time, and swapBuffers delivers the frame to
        // the ImageReader surface, which fires onImageAvailable.
        windowSurface.setPresentationTime(timestamp);
        windowSurface.swapBuffers();
    }

    private void handleStartCapture(CaptureConfig config) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "handleStartCapture " + config);
        }
        // The texture id is fixed here from the config; later changes to it are not seen.
        textureId = config.textureId;
        setupCapture(config.eglContext, config.screenWidth, config.screenHeight);
    }

    private void handleStopCapture() {
        if (Logger2.enable()) {
            Logger2.d(TAG, "handleStopCapture");
        }
        release();
    }


    public static class CaptureConfig {
        public int screenWidth;
        public int screenHeight;
        public EGLContext eglContext;
        public int textureId;

        @Override
        public String toString() {
            return "CaptureConfig{"
                    + "screenWidth=" + screenWidth
                    + ", screenHeight=" + screenHeight
                    + ", eglContext=" + eglContext
                    + ", textureId=" + textureId
                    + '}';
        }
    }

    /**
     * The weak reference keeps queued messages from holding the reader alive. Once the reader is
     * collected, every message, MSG_QUIT included, is ignored.
     */
    private static class CaptureHandler extends Handler {
        private WeakReference<CaptureReader> owner;

        public CaptureHandler(CaptureReader encoder) {
            owner = new WeakReference<CaptureReader>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int type = inputMessage.what;
            Object obj = inputMessage.obj;

            CaptureReader encoder = owner.get();
            if (encoder == null) {
                Logger2.w(TAG, "CaptureHandler.handleMessage: encoder is null");
                return;
            }

            switch (type) {
                case MSG_START_CAPTURE:
                    encoder.handleStartCapture((CaptureConfig) obj);
                    break;
                case MSG_STOP_CAPTURE:
                    encoder.handleStopCapture();
                    break;
                case MSG_FRAME_AVAILABLE:
                    // Masking arg2 stops sign extension: without it, an arg2 of -1 would set all
                    // 32 high bits.
                    long timestamp = (((long) inputMessage.arg1) << 32) |
                            (((long) inputMessage.arg2) & 0xffffffffL);
                    encoder.handleDrawFrame(timestamp);
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    break;
                default:
                    break;
            }
        }
    }

    private Bitmap getBitmapFromImage(Image image) {
        // A null or plane-less image yields null, and onImageAvailable still passes that null to
        // the listener.
        if (image == null || image.getPlanes() == null || image.getPlanes().length == 0) {
            if (Logger2.enable()) {
                Logger2.d(TAG, "getBitmapFromImage null.");
            }
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * width;
        // Rows carry rowPadding bytes of padding, so the bitmap is widened to match the buffer
        // size. For example, width 1080, pixelStride 4 and rowStride 4352 give 32 bytes, which is
        // 8 extra pixels, so the bitmap is 1088 wide. The padded columns are then cropped away.
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // Only a padded row needs cropping; the wide copy is recycled once the cropped bitmap
        // exists.
        if (rowPadding != 0) {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            bitmap.recycle();
            bitmap = cropped;
        }
        return bitmap;
    }

    private void setupCapture(EGLContext eglContext, int width, int height) {
        // Holds one RGBA image at screen size. The null Handler makes callbacks run on the calling
        // thread's looper, which here is the capture thread.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (Logger2.enable()) {
                    Logger2.d(TAG, "onImageAvailableListener");
                }
                Image image = imageReader.acquireNextImage();
                if (image != null) {
                    Bitmap bitmap = getBitmapFromImage(image);
                    if (bitmapListener != null) {
                        if (Logger2.enable()) {
                            Logger2.d(TAG, "onBitmap");
                        }
                        bitmapListener.onBitmap(bitmap);
                    }
                    image.close();
                    // Stopping the thread and clearing the listener after the first image means
                    // later images are never delivered.
                    stopCaptureThread();
                    bitmapListener = null;
                }
            }
        }, null);
        // Sharing the caller's context lets the texture id from the config name the same texture
        // here.
        eglCore = new EglCore(eglContext, 1);
        windowSurface = new WindowSurface(eglCore, imageReader.getSurface(), true);
        windowSurface.makeCurrent();
        // The rotation is 2 for Cocos2d-x and Unity games and 0 otherwise.
        frameDrawer = new FrameDrawer(new TextureProgram(),
                engineConfig.getRotation());
    }

    private void release() {
        // The fields are cleared so handleDrawFrame's null check drops later frames, and eglCore
        // goes last because the window surface was built on it.
        if (imageReader != null) {
            imageReader.close();
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (frameDrawer != null) {
            frameDrawer.release(false);
            frameDrawer = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (Logger2.enable()) {
            Logger2.d(TAG, "release");
        }
    }
}
