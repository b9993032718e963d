package com.bytedance.ttgame.module.push.api

/**
 * A game's listener on push, kept in PushManager's callback list.
 */
interface IPushCallback
