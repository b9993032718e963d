/*
 * Listener registration interface; the listener may be null, and onlyRepoPath narrows when it is
 * called.
 */
package com.bytedance.ttgame.library.luffy.core

interface ExtendedApi {
    /**
     * Calls the listener once the remote settings are there, and again on each update; with
     * onlyRepoPath, only on updates that change the value under key.
     */
    fun addRemoteUpdateListener(key: String, listener: RemoteUpdateListener?, onlyRepoPath: Boolean)
}
