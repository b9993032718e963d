/*
 * Contract for an audio producer that feeds an Encoder, is started and stopped, and carries a
 * track id.
 */
package com.bytedance.grecorder.base.api;

public interface AudioSource {

    void encoder(Encoder encoder);

    void start();

    void stop();

    void updateTrackId(String trackId);

}
