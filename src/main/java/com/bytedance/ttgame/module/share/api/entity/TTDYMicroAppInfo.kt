/*
 * A plain holder that ShareUtils.setExtraInfo reads while building a share's extras.
 */
package com.bytedance.ttgame.module.share.api.entity

/**
 * A mini app attached to a share to the short-video app.
 */
class TTDYMicroAppInfo {
    var appId: String? = null
    var appTitle: String? = null
    var description: String? = null
    var appUrl: String? = null
}
