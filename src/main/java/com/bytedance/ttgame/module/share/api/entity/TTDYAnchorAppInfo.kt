/*
 * A plain holder that ShareUtils.setExtraInfo reads while building a share's extras.
 */
package com.bytedance.ttgame.module.share.api.entity

import org.json.JSONObject

/**
 * The game anchor attached to a video shared to the short-video app: its business type and the
 * game's data.
 */
class TTDYAnchorAppInfo {
    var anchorBusinessType: Int = 0
    var gameExtra: JSONObject? = null
}
