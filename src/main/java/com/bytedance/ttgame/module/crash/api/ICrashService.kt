/*
 * Params, tags and the scene set before a crash shape every later report, while the reportCrash
 * overloads send one report on demand.
 */
package com.bytedance.ttgame.module.crash.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * Crash reporting for the game: custom params and tags go with every report, and the game
 * reports its own (script) exceptions.
 */
interface ICrashService : IModuleApi {
    fun addCustomParams(extraParams: MutableMap<String, String>)

    fun addTags(tagMap: MutableMap<String, String>)

    fun addSceneTag(sence: String)

    /**
     * Takes reason before name, while the five-argument overload takes name before reason, so
     * check the argument order when switching between them.
     */
    fun reportCrash(reason: String?, name: String?, stackTrace: String?)

    fun reportCrash(
        name: String?,
        reason: String?,
        stacktrace: String?,
        filters: Map<String, String>?,
        customParams: Map<String, String>?
    )

    fun setScriptStackCallback(callback: IScriptCallback)

    /** The game's script stack at the moment of a crash. */
    interface IScriptCallback {
        fun getScriptStack(): String?
    }
}
