/*
 * Carries the scheduled executor, SharedPreferences and optional IMonitor for the compress
 * service; the private constructor means instances come only from the nested Builder.
 */
package com.bytedance.ttgame.module.compress.api

import android.content.SharedPreferences

import java.util.concurrent.ScheduledExecutorService

class CompressConfig private constructor(val executor: ScheduledExecutorService?,
                                         val preferences: SharedPreferences?,
                                         val monitor: IMonitor?) {

    class Builder {
        /**
         * The two required values are lateinit rather than nullable so that build can test
         * isInitialized on each.
         */
        private lateinit var executorValue: ScheduledExecutorService
        private lateinit var preferencesValue: SharedPreferences
        private var monitor: IMonitor? = null

        fun executor(executor: ScheduledExecutorService) : Builder{
            this.executorValue = executor
            return this
        }

        fun preferences(preferences: SharedPreferences) : Builder {
            this.preferencesValue = preferences
            return this
        }

        fun monitor(monitor: IMonitor): Builder {
            this.monitor = monitor
            return this
        }

        fun build() : CompressConfig {
            // build throws IllegalArgumentException unless both executor and preferences were set;
            // the monitor may stay null.
            if (!this::executorValue.isInitialized || !this::preferencesValue.isInitialized) {
                throw IllegalArgumentException("Must set a executor and preferences implementation!")
            }
            return CompressConfig(executorValue, preferencesValue, monitor)
        }
    }
}
