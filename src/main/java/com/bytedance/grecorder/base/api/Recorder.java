/*
 * Contract for a recorder that drives capture. start reports success as a boolean, and withAudio
 * and removeEncoder return the recorder for chaining. Frames arrive through onFrame, either bare
 * or with a texture id and a nanosecond timestamp. capture delivers a bitmap or a file through the
 * listeners set beforehand, and the outcome of stop goes to StopListener.
 */
package com.bytedance.grecorder.base.api;

import android.graphics.Bitmap;

import java.util.List;

public interface Recorder {

    String getType();

    boolean start();

    Recorder withAudio(AudioSource audio);

    void pause();

    void resume();

    void stop();

    void capture();

    void setCaptureBitmapListener(BitmapCaptureListener listener);

    void setCaptureFileListener(FileCaptureListener listener);

    void setCaptureFileListener(String folderPath, FileCaptureListener listener);

    Recorder removeEncoder(Encoder encoder);

    void onFrame();

    void onFrame(int textureId, long timestampNs);

    void setStopRecorderListener(StopListener listener);

    List<Encoder> getEncoderList();

    void release();

    interface StopListener {
        void onError(int code, String msg);
        void onSuccess(String path);
    }

    interface BitmapCaptureListener {
        void onBitmap(Bitmap bitmap);
    }

    interface FileCaptureListener {
        void onFile(String path);
    }
}
