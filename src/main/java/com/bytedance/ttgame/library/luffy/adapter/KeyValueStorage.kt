/*
 * Adds to RemoteSettings an init step that takes a context, an optional preload list and an
 * executor.
 */
package com.bytedance.ttgame.library.luffy.adapter

import android.content.Context
import java.util.concurrent.Executor

/**
 * A storage layer; init runs once before any read or write.
 */
interface KeyValueStorage : RemoteSettings {
    fun init(context: Context, preloads: List<String>?, executor: Executor)
}
