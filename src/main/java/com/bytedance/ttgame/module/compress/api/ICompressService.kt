/*
 * Declares the compress module contract: init takes an Application and CompressConfig, and the
 * service then exposes a decompress directory and a decoded flag.
 */
package com.bytedance.ttgame.module.compress.api

import android.app.Application

import com.bytedance.ttgame.framework.module.spi.IModuleApi

import java.io.File

interface ICompressService : IModuleApi {

    fun init(app: Application, config: CompressConfig)

    fun doSoLoad()

    fun getSoDecompressDir(): File
    //是否解压成功
    fun isSoDecoded(): Boolean
}
