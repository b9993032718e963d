/*
 * Progress-reporting callback that also receives the final PostProcessResult through onResult.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface PostProcessCallback: IProgressable {

    fun onResult(result: PostProcessResult)
}
