package com.bytedance.ttgame.library.luffy

import com.bytedance.ttgame.library.luffy.adapter.RemoteSettings
import com.bytedance.ttgame.library.luffy.core.CoreApi
import com.bytedance.ttgame.library.luffy.core.ExtendedApi
import com.bytedance.ttgame.library.luffy.core.FeatureApi
import com.bytedance.ttgame.library.luffy.core.LuffyImpl

/**
 * Luffy入口
 */
abstract class Luffy :
    RemoteSettings,
    CoreApi,
    ExtendedApi,
    FeatureApi {

    companion object {
        /**
         * Each read delegates to LuffyImpl.instance. Luffy holds no instance of its own.
         */
        val instance: Luffy
            get() = LuffyImpl.instance
    }
}
