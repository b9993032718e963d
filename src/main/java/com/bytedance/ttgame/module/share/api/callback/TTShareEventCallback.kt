/*
 * Defines the callback that a TTShareModel carries and that ShareService reports to. Only the
 * result method must be implemented; the other events have empty defaults.
 */
package com.bytedance.ttgame.module.share.api.callback

import com.bytedance.ttgame.module.share.api.entity.TTShareDownloadStatus
import com.bytedance.ttgame.module.share.api.entity.TTShareModel
import com.bytedance.ttgame.module.share.api.entity.TTSharePermissionType
import com.bytedance.ttgame.module.share.api.entity.TTShareResult
import com.bytedance.ttgame.module.share.api.entity.TTShareStatus

/**
 * The game's listener on one share: its result, and the share's status, file download and
 * permission events, which a listener may leave alone.
 */
interface TTShareEventCallback {
    /**
     * ShareService and ShareModule's listener always pass a non-null result here, although the
     * type allows null.
     */
    fun onShareResultEvent(result: TTShareResult?)

    fun onStatusEvent(status: TTShareStatus?) {}

    fun onDownloadEvent(status: TTShareDownloadStatus?, percent: String?, TTShareModel: TTShareModel?) {}

    fun onPermissionGrantedEvent(permissionScene: TTSharePermissionType?, content: TTShareModel?, permissionStr: String?) {}
}
