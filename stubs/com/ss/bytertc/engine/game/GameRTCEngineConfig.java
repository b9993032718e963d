// Stand-in for the game RTC SDK's engine config, with the fields its caller sets.
package com.ss.bytertc.engine.game;

public class GameRTCEngineConfig {
    public String appId;
    /** The region the engine's rooms are served in: users meet only in rooms of the same area. */
    public int areaCode;
    /** Whether leaving the last room frees the audio device; kept, as there is no device here. */
    public boolean isLeaveRoomReleaseEngine;
}
