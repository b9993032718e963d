/*
 * Immutable Luffy configuration that can only be created through the nested Builder, since the
 * constructor is private. Builder setters store each value and return the same Builder for
 * chaining. build() checks that a main storage was given, then copies the current values into a
 * new LuffyConfig. Optional fields left unset stay null, mainProcess defaults to false and
 * bindTimeout to 5000.
 */
package com.bytedance.ttgame.library.luffy

import com.bytedance.ttgame.library.luffy.adapter.KeyValueStorage
import com.bytedance.ttgame.library.luffy.adapter.LogSink
import com.bytedance.ttgame.library.luffy.adapter.RequestAdapter
import java.util.concurrent.Executor

/**
 * 总配置
 */
class LuffyConfig private constructor(
    val executor: Executor?,
    val logger: LogSink?,
    val preloads: List<String>?,
    val mainProcess: Boolean,
    val mainStorage: KeyValueStorage?,
    val secondaryStorage: List<KeyValueStorage>?,
    val request: List<RequestAdapter>?,
    val bindTimeout: Long
) {

    /**
     * Holds mutable state that build() reads, so later setter calls on the same Builder change
     * only configs built after them.
     */
    class Builder {

        private var executor: Executor? = null
        private var logger: LogSink? = null
        private var preloads: List<String>? = null
        private var mainProcess: Boolean = false

        private var mainStorage: KeyValueStorage? = null
        private var secondaryStorage: List<KeyValueStorage>? = null

        private var request: List<RequestAdapter>? = null

        /**
         * Used when bindTimeout() is never called. The setter accepts any value, including zero or
         * negative, without a check.
         */
        private var bindTimeout: Long = 5000L

        fun executor(executor: Executor): Builder {
            this.executor = executor
            return this
        }

        fun logger(logger: LogSink): Builder {
            this.logger = logger
            return this
        }

        fun preloads(preloads: List<String>): Builder {
            this.preloads = preloads
            return this
        }

        fun mainProcess(mainProcess: Boolean): Builder {
            this.mainProcess = mainProcess
            return this
        }

        fun mainStorage(mainStorage: KeyValueStorage): Builder {
            this.mainStorage = mainStorage
            return this
        }

        fun secondaryStorage(
            secondaryStorage: List<KeyValueStorage>
        ): Builder {
            this.secondaryStorage = secondaryStorage
            return this
        }

        fun request(request: List<RequestAdapter>): Builder {
            this.request = request
            return this
        }

        fun bindTimeout(bindTimeout: Long): Builder {
            this.bindTimeout = bindTimeout
            return this
        }

        /**
         * Validation runs before construction, so a config without a main storage can never be
         * returned. The other fields may still be null.
         */
        fun build(): LuffyConfig {
            checkStorage()

            return LuffyConfig(
                executor, logger, preloads, mainProcess,
                mainStorage, secondaryStorage, request, bindTimeout
            )
        }

        /**
         * Only mainStorage is required. If it is missing, build() throws IllegalArgumentException
         * instead of returning a config.
         */
        private fun checkStorage() {
            if (mainStorage == null) {
                throw IllegalArgumentException("Must set a storage implementation!")
            }
        }
    }
}
