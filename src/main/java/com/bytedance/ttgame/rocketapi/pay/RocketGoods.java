package com.bytedance.ttgame.rocketapi.pay;

import com.bytedance.ttgame.base.GSDKError;

import java.util.List;

/** The goods list the game gets: the error (code 0 on success) and the goods. */
public class RocketGoods {
    public GSDKError gsdkError;
    public GoodsData rocketGoods;

    public static class GoodsData {
        public List<Goods> goods;
    }
}
