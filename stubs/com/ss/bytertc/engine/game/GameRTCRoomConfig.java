// Stand-in for the game RTC SDK's room config, with the fields its caller sets.
package com.ss.bytertc.engine.game;

public class GameRTCRoomConfig {
    public enum RoomType {
        RTC_ROOM_TEAM, RTC_ROOM_WORLD;

        public int value() {
            return ordinal();
        }
    }

    public RoomType roomType;
    /** Milliseconds between two volume indications; 0 or less sends none. */
    public int audioVolumeIndicationInterval;
    /** Whether what this user hears falls off with the distance to the speaker (the receive range). */
    public boolean enableRangeAudio;
    public boolean enableSpatialAudio;
}
