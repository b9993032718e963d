/*
 * Lists the three audio sources a recording can use.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * Where a recording's sound comes from: none of its own (DEFAULT), a file the game's engine writes
 * (UNITY, at RecordConfig.audioPath), or the SDK's realtime capture of the game's output (REALTIME).
 */
enum class AudioEngineType {
    DEFAULT,
    UNITY,
    REALTIME;

    companion object {
        /**
         * Returns the ordinal, 0 to 2, so reordering the constants changes the numbers produced.
         */
        fun toInt(type: AudioEngineType): Int = type.ordinal
    }
}
