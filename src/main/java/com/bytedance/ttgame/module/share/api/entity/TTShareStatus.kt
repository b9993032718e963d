package com.bytedance.ttgame.module.share.api.entity

/**
 * A share's progress as the share target reports it; mValue is the target's status code.
 */
class TTShareStatus(val mValue: Int)
