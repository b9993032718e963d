/*
 * A SurfaceEncoder that does nothing: it always reports itself as not prepared, start always
 * returns false without using its arguments, and stop, release and resize are empty.
 */
package com.bytedance.ttgame.record.video.vk;

import android.content.Context;

import com.bytedance.ttgame.record.video.base.SurfaceEncoder;

/** 不做任何处理的 NoopCapture */
public class NoopVideoCapture implements SurfaceEncoder {

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public boolean start(Context context, int width, int height) {
        return false;
    }

    @Override
    public void stop() {}

    @Override
    public void releaseEncoder() {}

    @Override
    public void resize(int width, int height) {}
}
