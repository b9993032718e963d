package com.bytedance.ttgame.module.share.api.entity

import com.bytedance.ttgame.base.GSDKError

/**
 * A share's result: error code 0 on success; extraErrorCode holds the share SDK's code and
 * detailErrorCode the target app's answer.
 */
class TTShareResult(val error: GSDKError, val detailErrorCode: Int)
