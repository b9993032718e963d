/*
 * Declares the rating module's calls: showRating reports dialog events to the given callback, and
 * hideDialog closes the dialog.
 */
package com.bytedance.ttgame.module.rating.api

import android.app.Activity
import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * Asks the player to rate the game: a dialog with the server's title whose submit opens the
 * app's store page.
 */
interface IRatingService : IModuleApi {
    fun showRating(activity: Activity, callback: IRatingViewCallback)

    fun hideDialog()
}
