/*
 * Service interface with one method that takes a nullable TokenInvalidCallback.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface IIndieCloudService {

    fun setTokenInvalidCallback(callback: TokenInvalidCallback?)

}
