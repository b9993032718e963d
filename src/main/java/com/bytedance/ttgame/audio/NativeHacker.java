/*
 * The Java side of the native capture hook. hook hands a 50K direct buffer to native code, and
 * notifyHandleByteBuffer copies each filled chunk from it into the shared target array, then
 * passes that array to each live registered callback. Callbacks are held as weak references in a
 * copy-on-write list, and changeState switches capture on or off.
 */
package com.bytedance.ttgame.audio;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeHacker {
    private static int MAX_SIZE = 51200;
    public static ByteBuffer directByteBuffer;
    /**
     * One array is reused for every chunk, so a callback that keeps it will see the next chunk's
     * bytes overwrite it.
     */
    public static byte[] target = new byte[32768];
    /**
     * Because these are weak references, a callback must be strongly held elsewhere to keep
     * receiving data.
     */
    private static List<WeakReference<AudioCallback>> sAudioCallbackList = new CopyOnWriteArrayList<>();
    private static native void captureHook(ByteBuffer byteBuffer);
    private static native void captureUnhook();
    private static native int captureData(boolean isOpen);
    /**
     * 设置log等级
     */
    static native void setLogLevel(int level);
    public static void hook(){
        // Each call allocates a new buffer and hands it to the native side.
        directByteBuffer = ByteBuffer.allocateDirect(MAX_SIZE);
        /* hook MAX_SIZE 50K byteBuffer */
        captureHook(directByteBuffer);
    }
    public static void unhook(){
        captureUnhook();
    }
    public static int changeState(int status) {
        // A status of 1 turns capture on and 2 turns it off; any other value returns -1 without
        // calling native code.
        switch (status) {
            case 1:
                return captureData(true);
            case 2:
                return captureData(false);
            default:
                return -1;
        }
    }

    static native boolean native_supportAudioCapture();
    public static boolean notifyHandleByteBuffer(int type, int channels,int bitWidth, int sample_counts, int audioFormat, long threadId, long trackID) {
        if (AudioHook.isDebug()) {
            AudioLog.v("notifyHandleByteBuffer:" +  type+ ", sampleCounts:" + sample_counts + ", channel:" + channels  + " bitWdith:" + bitWidth  + "audioFormat:" + audioFormat
                + ", trackId:" + threadId + ", userId:" + trackID);
        }
        directByteBuffer.rewind();
        // The product is used as a byte count, e.g. 1024 samples × 2 channels × 2 gives 4096
        // bytes. It must not exceed the 32768-byte target or the buffer's 51200 bytes, or get
        // throws.
        directByteBuffer.get(target, 0, sample_counts * channels * bitWidth);
        handleData(threadId, trackID, type, channels, bitWidth, sample_counts, audioFormat);
        return true;
    }
    //处理数据
    private static void handleData(long threadId, long userId, int type, int channels, int bitWdith, int sample_rate, int audioFormat) {
        //返回数据
        for (int index = 0; index < sAudioCallbackList.size(); index++) {
            WeakReference<AudioCallback> listenerWeakReference = sAudioCallbackList.get(index);
            AudioCallback listener = listenerWeakReference.get();
            // Collected callbacks are skipped here but stay in the list.
            if (listener != null) {
                listener.onHandleData(threadId, userId, type, channels, bitWdith, sample_rate, audioFormat, target);
            }
        }
    }

    public static int getAudioCallbackListSize() {
        return sAudioCallbackList.size();
    }

    public static void registerCallback(AudioCallback callback) {
        if (callback != null) {
            sAudioCallbackList.add(new WeakReference<>(callback));
        }
    }

    public static boolean unregisterCallback(AudioCallback callback) {
        if (callback != null) {
            int index = -1;
            for (int i = 0; i < sAudioCallbackList.size(); i ++) {
                AudioCallback listener = sAudioCallbackList.get(i).get();
                // Matching is by identity, and only the first matching entry is removed, so a
                // callback registered twice stays registered once.
                if (listener == callback) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                sAudioCallbackList.remove(index);
                return true;
            }
            return false;
        }
        return false;
    }
}
