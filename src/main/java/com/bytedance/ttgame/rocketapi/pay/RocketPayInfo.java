package com.bytedance.ttgame.rocketapi.pay;

/** What the game buys, and for which role on which game server. */
public class RocketPayInfo {
    public String productId;
    public String roleId;
    public String serverId;
    /** The game's own data, handed to the game server with the order. */
    public String extraInfo;
}
