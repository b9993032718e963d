/*
 * Entry interface of the settings library; init accepts a null context or config.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import com.bytedance.ttgame.library.luffy.LuffyConfig

interface CoreApi {
    fun init(context: Context?, config: LuffyConfig?)

    /** Fetches the remote settings again and tells the listeners. */
    fun update()
}
