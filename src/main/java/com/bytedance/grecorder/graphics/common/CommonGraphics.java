/*
 * Holds the types the graphics readers share; the private constructor keeps the holder from being
 * instantiated, and GlReader hands every frame it reads to a DataListener.
 */
package com.bytedance.grecorder.graphics.common;

/**
 * Types shared by the graphics readers.
 */
public final class CommonGraphics {

    private CommonGraphics() {
    }

    /**
     * A frame read from the game. data holds RGBA pixels when the frame was read back, and is null
     * when it went straight to the encoder's input surface. pts is in microseconds from the start.
     */
    public interface DataListener {
        void onDataAvailable(byte[] data, int width, int height, long pts);
    }
}
