/*
 * Base consumer that stores its type label and track id. Neither start overload works here: each
 * hands a new UnsupportedOperationException to Logger2.logTr instead of throwing it. A subclass
 * must override the variant its caller uses, because calling the other one only logs and starts
 * nothing.
 */
package com.bytedance.grecorder.base.api;

import android.media.MediaFormat;

import com.bytedance.grecorder.base.log.Logger2;

public abstract class ConsumerBase implements Consumer2 {
    protected String type;
    protected String trackId;
    private final String consumerTag = "ConsumerBase";

    public ConsumerBase(String type) {
        this.type = type;
    }

    @Override
    public void updateTrackId(String trackId) {
        this.trackId = trackId;
        Logger2.i("Consumer update TrackId:" + this.trackId);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void start(MediaFormat videoFormat, MediaFormat audioFormat) {
        Logger2.logTr(consumerTag, new UnsupportedOperationException("Try to invoke another method."));
    }

    @Override
    public void start() {
        Logger2.logTr(consumerTag, new UnsupportedOperationException("Try to invoke another method."));
    }
}
