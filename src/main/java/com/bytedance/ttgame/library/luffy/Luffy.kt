package com.bytedance.ttgame.library.luffy

import com.bytedance.ttgame.library.luffy.adapter.RemoteSettings
import com.bytedance.ttgame.library.luffy.core.CoreApi
import com.bytedance.ttgame.library.luffy.core.ExtendedApi
import com.bytedance.ttgame.library.luffy.core.FeatureApi
import com.bytedance.ttgame.library.luffy.core.LuffyImpl
import com.bytedance.ttgame.library.luffy.core.RemoteUpdateListener
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.cache.IRemoteConfigListener

/**
 * Luffy入口
 */
abstract class Luffy :
    RemoteSettings,
    CoreApi,
    ExtendedApi,
    FeatureApi,
    ICacheService {

    /**
     * The cache service's listener form, registered like a plain listener.
     */
    override fun addRemoteUpdateListener(key: String, listener: IRemoteConfigListener?) {
        addRemoteUpdateListener(key, listener?.let { RemoteUpdateListener { it.onUpdate() } }, false)
    }

    companion object {
        /**
         * Each read delegates to LuffyImpl.getInstance(). Luffy holds no instance of its own.
         */
        val instance: Luffy
            get() = LuffyImpl.getInstance()
    }
}
