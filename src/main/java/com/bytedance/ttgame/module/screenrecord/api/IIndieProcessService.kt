/*
 * Service interface with a nullable TokenInvalidCallback setter and an init call taking a Context
 * plus two untyped, nullable dependencies.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context

interface IIndieProcessService {

    fun setTokenInvalidCallback(callback: TokenInvalidCallback?)

    fun indieInit(context: Context,iOldNetApi:Any?,veEditorService:Any?)

}
