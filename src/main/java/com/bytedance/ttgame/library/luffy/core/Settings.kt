/*
 * Adds per-key update listeners and an update call to the remote settings reads of one process's
 * settings service.
 */
package com.bytedance.ttgame.library.luffy.core

import com.bytedance.ttgame.library.luffy.adapter.RemoteSettings

/**
 * The settings service of one process.
 */
internal interface Settings : RemoteSettings {
    fun addRemoteUpdateListener(key: String, listener: RemoteUpdateListener?)
    fun update()
}
