/*
 * Holds only the two int constants and cannot be instantiated.
 */
package com.bytedance.grecorder.adapter.unity;

/**
 * The color space the game renders in, as Unity numbers it. Frames of a linear-space game are
 * gamma-encoded before they are recorded.
 */
public final class ColorSpace {

    public static final int GAMMA = 0;
    public static final int LINEAR = 1;

    private ColorSpace() {
    }
}
