/*
 * Accepts the Unit result of a cache clear and discards it, so no caller is notified.
 */
package com.bytedance.ttgame.module.screenrecord.process

import io.reactivex.functions.Consumer

/**
 * 清理缓存的响应，没有数据回调
 */
internal object ClearCacheConsumer : Consumer<Unit> {
    override fun accept(unit: Unit) {

    }
}
