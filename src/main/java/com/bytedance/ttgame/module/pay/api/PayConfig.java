package com.bytedance.ttgame.module.pay.api;

/** The channel config's "pay" object, handed to the store side at init; it holds no setting yet. */
public class PayConfig {
}
