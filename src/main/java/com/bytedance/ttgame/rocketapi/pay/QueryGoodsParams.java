package com.bytedance.ttgame.rocketapi.pay;

/** Its members come with the pay module. */
public class QueryGoodsParams {
}
