/*
 * One source of settings; MainProcessSettings.update calls each adapter in turn on its executor.
 */
package com.bytedance.ttgame.library.luffy.adapter

import org.json.JSONObject

/**
 * Fetches the remote settings: one object whose top-level keys are the setting names. Null when
 * the request failed. Called off the main thread.
 */
interface RequestAdapter {
    fun request(): JSONObject?
}
