/*
 * Parsed reply body. @Keep stops shrinking from renaming or removing its fields.
 */
package com.bytedance.ttgame.module.screenrecord.secureevent

import androidx.annotation.Keep

@Keep
data class SecureEventUploadResponse(val code: Int, val message: String)
