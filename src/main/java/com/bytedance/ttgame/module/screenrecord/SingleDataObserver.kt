/*
 * Observes a LiveData forever until the subclass's handle returns true, then removes itself.
 * Adding and removing run on the main thread, posted through mainHandler when called from another
 * thread, so startObserve may attach only after it returns.
 */
package com.bytedance.ttgame.module.screenrecord

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

abstract class SingleDataObserver<T>(private val liveData: LiveData<T>, private val mainHandler: Handler): Observer<T>{
    fun startObserve() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            liveData.observeForever(this)
        } else {
            mainHandler.post {
                liveData.observeForever(this)
            }
        }
    }

    fun endObserve() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            liveData.removeObserver(this)
        } else {
            mainHandler.post {
                liveData.removeObserver(this)
            }
        }
    }

    override fun onChanged(t: T) {
        if (handle(t)) {
            liveData.removeObserver(this)
        }
    }

    abstract fun handle(t: T): Boolean
}
