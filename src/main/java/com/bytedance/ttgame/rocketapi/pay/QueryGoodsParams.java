package com.bytedance.ttgame.rocketapi.pay;

/** Which goods list the game asks for: the goods on sale on one game server. */
public class QueryGoodsParams {
    public String serverId;
}
