/*
 * Holds a nullable upload_id, empty by default, kept from shrinking.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep

@Keep
data class OnlineResponse constructor(var upload_id: String ? = "")
