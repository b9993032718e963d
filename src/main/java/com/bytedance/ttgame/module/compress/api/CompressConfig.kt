package com.bytedance.ttgame.module.compress.api

import android.content.SharedPreferences

import java.util.concurrent.ScheduledExecutorService

/**
 * All three fields are nullable in type, but build() only creates a config with executor and
 * preferences set; monitor may still be null.
 */
class CompressConfig private constructor(val executor: ScheduledExecutorService?,
                                         val preferences: SharedPreferences?,
                                         val monitor: IMonitor?) {

    class Builder {
        private lateinit var executor: ScheduledExecutorService
        private lateinit var preferences: SharedPreferences
        private var monitor: IMonitor? = null

        fun executor(executor: ScheduledExecutorService) : Builder{
            this.executor = executor
            return this
        }

        fun preferences(preferences: SharedPreferences) : Builder {
            this.preferences = preferences
            return this
        }

        fun monitor(monitor: IMonitor): Builder {
            this.monitor = monitor
            return this
        }

        fun build() : CompressConfig {
            // A lateinit field cannot be null-checked, so isInitialized is the test; reading an
            // unset one would throw UninitializedPropertyAccessException.
            if (!this::executor.isInitialized || !this::preferences.isInitialized) {
                throw IllegalArgumentException("Must set a executor and preferences implementation!")
            }
            return CompressConfig(executor, preferences, monitor)
        }
    }
}
