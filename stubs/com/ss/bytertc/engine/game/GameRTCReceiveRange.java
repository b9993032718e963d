// Stand-in for the game RTC SDK's receive range: within min a speaker is heard in full, beyond max
// not at all, and in between the volume falls off linearly.
package com.ss.bytertc.engine.game;

public class GameRTCReceiveRange {
    public final int min;
    public final int max;

    public GameRTCReceiveRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
