/*
 * Pooled holder for a texture id and size, passed from the caller's thread to a GL thread. obtain
 * reuses a pooled instance when one is available and counts requests and hits. recycle returns an
 * instance to the pool. logPoolStats prints the hit ratio, then resets the counters and empties
 * the pool.
 */
package com.bytedance.ttgame.record.video.gl;

import com.bytedance.gamerecord.ulien.utils.ObjectPool;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

public class TextureFrame implements FrameListener {

    public int textureId;
    public int width, height;
    private final static String TAG = "TextureFrame";
    private final static ObjectPool<TextureFrame> framePool = new ObjectPool<>();

    private static long poolRequests = 0;
    private static long poolHits = 0;

    public static TextureFrame obtain(int tex, int width, int height) {
        poolRequests += 1;
        TextureFrame frame = framePool.acquire(false);
        if (frame != null) {
            poolHits += 1;
        } else {
            frame = new TextureFrame();
        }
        frame.textureId = tex;
        frame.width = width;
        frame.height = height;
        return frame;
    }

    public static void recycle(TextureFrame frame) {
        framePool.release(frame);
    }

    public static void logPoolStats() {
        VideoLogger.debug(TAG, "try: " + poolRequests + ", hit: " + poolHits
                + ", hit ratio:" + ((poolRequests == 0 ? 0f : poolHits * 1f / poolRequests)));
        poolRequests = 0;
        poolHits = 0;
        framePool.clear();
    }
}
