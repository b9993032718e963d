/*
 * A static entry point that hands the recording threads the current GameCapture.
 */
package com.bytedance.ttgame.record.video;

/**
 * Access to the process's capture session for the recording threads.
 */
public final class Ulien {

    /**
     * Private so that the class is only used through its static method.
     */
    private Ulien() {
    }

    /**
     * The session made by GameCapture.create, or null before it and after release.
     */
    public static GameCapture game() {
        return GameCapture.getInstance();
    }
}
