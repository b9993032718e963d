/*
 * By default the key is the construction time in milliseconds. Two answers made in the same
 * millisecond therefore share a key, and the later insert replaces the first.
 */
package com.bytedance.ttgame.module.database.api

import com.bytedance.ttgame.library.luffy.db.PrimaryKey
import com.bytedance.ttgame.library.luffy.db.TableName
import java.io.Serializable

/**
 * One answer of the cloud config request: the time it was stored (also its key) and the config
 * as JSON text.
 */
@TableName("request_cloud")
class RequestCloudData(
    @PrimaryKey
    var id: Long = System.currentTimeMillis(),
    var data: String? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
