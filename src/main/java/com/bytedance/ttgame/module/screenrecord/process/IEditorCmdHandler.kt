/*
 * Contract an editor's command handler fulfils inside the worker process.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Service
import android.content.Context
import android.content.Intent

import com.bytedance.ttgame.module.screenrecord.IReplayLibLoader
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient

/**
 * One editor's commands in the worker process (FFmpeg, VE SDK, media editor): the game's library
 * loader is handed over first, then each command with its intent and the caller's client.
 */
interface IEditorCmdHandler {
    fun setLibLoader(context: Context, libLoader: IReplayLibLoader)

    /**
     * Returns nothing, so any result of the command has to go back through clientProxy.
     */
    fun onHandleIntent(cmd: String, intent: Intent, clientProxy: IVideoEditorClient, service: Service)
}
