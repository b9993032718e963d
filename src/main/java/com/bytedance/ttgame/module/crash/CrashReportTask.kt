/*
 * Posted by CrashService to run a game-crash report later: run builds an assembler from name,
 * reason and stack trace, gets assembled data of type GAME, copies every filter and custom entry
 * into it, and passes its JSON to uploadGame. The maps are held by reference as given, not copied.
 */
package com.bytedance.ttgame.module.crash

import com.bytedance.crash.CrashType
import com.bytedance.crash.NpthBus
import com.bytedance.crash.entity.b
import com.bytedance.crash.runtime.assembly.d
import com.bytedance.crash.upload.f
import com.bytedance.crash.util.y

/**
 * Assembles a game crash with its filters and custom params and uploads it.
 */
internal class CrashReportTask(
    private val name: String?,
    private val reason: String?,
    private val stackTrace: String?,
    private val filters: Map<String, String>?,
    private val customParams: Map<String, String>?
) : Runnable {

    override fun run() {
        // Any throwable from assembly, filter copying or upload is caught and passed to y.e, so
        // nothing escapes run.
        runCatching {
            val assemblerBuilder =
                b.wrapGame(NpthBus.getApplicationContext(), name, reason, stackTrace)
            val data = d.getInstance().assemblyCrash(CrashType.GAME, assemblerBuilder)

            // Null maps are skipped; a key repeated across filters and customParams is added once
            // through each call.
            filters?.entries?.forEach { entry ->
                data.addFilter(entry.key, entry.value)
            }
            customParams?.entries?.forEach { entry ->
                data.addCustom(entry.key, entry.value)
            }
            f.getInstance().uploadGame(data.json)
        }.onFailure {
            y.e(it)
        }
    }
}
