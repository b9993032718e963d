/*
 * Service interface with one init method that takes an Android Context.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context

interface IIndieSimpleService {

    fun indieInit(context: Context)

}
