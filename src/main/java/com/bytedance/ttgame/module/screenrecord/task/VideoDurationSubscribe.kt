/*
 * Emits the duration of one local video file, computed synchronously on subscription, and never
 * signals completion, leaving disposal to the observer.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class VideoDurationSubscribe (private val videoPath: String): ObservableOnSubscribe<Long>{

    override fun subscribe(emitter: ObservableEmitter<Long>) {
        emitter.onNext(Util.getLocalVideoDuration(videoPath))
    }
}
