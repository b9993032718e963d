/*
 * A loader that returns a Boolean for each requested library; the name may be null.
 */
package com.bytedance.ttgame.module.screenrecord

interface IReplayLibLoader {
    fun loadLibrary(libName: String?): Boolean
}
