/*
 * Injector marked @InternalApi whose one method returns a nullable String; an instance is handed
 * to IRecordProcessService.setInjector.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.library.api_common.annotations.InternalApi

@InternalApi
interface IProcessInjector {

    fun getCountryCodeByIpSync() : String?

}
