/*
 * Declares cloud config reads by key, a success flag, the async load and the record DAO.
 * loadCloudInfo reports through ICloudServiceCallback, whose result is typed Any, so each
 * implementation picks its own payload.
 */
package com.bytedance.ttgame.module.cloud.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.module.database.api.RequestCloudDao

/**
 * The cloud config of the game's server (protocol addresses, real-name rules...).
 */
interface ICloudService : IModuleApi {
    fun isRequestSuccess(): Boolean

    fun fetchValue(key: String): Any?

    fun loadCloudInfo(callback: ICloudServiceCallback)

    fun getDBDaoImpl(): RequestCloudDao?
}

interface ICloudServiceCallback {
    fun onSuccess(result: Any?)

    fun onFailed(result: Any?)
}
