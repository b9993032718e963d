/*
 * Forwards both calls to a single RatingManager, so hideDialog reaches the dialog that showRating
 * opened on the same service.
 */
package com.bytedance.ttgame.module.rating

import android.app.Activity
import com.bytedance.ttgame.module.rating.api.IRatingService
import com.bytedance.ttgame.module.rating.api.IRatingViewCallback
import gsdk.impl.rating.DEFAULT.RatingManager

/**
 * The rating module's service: one RatingManager holds the dialog shown last.
 */
class RatingService : IRatingService {
    /**
     * Created with the service and kept for its lifetime.
     */
    private val manager = RatingManager()

    override fun showRating(activity: Activity, callback: IRatingViewCallback) {
        manager.showRating(activity, callback)
    }

    override fun hideDialog() {
        manager.hideDialog()
    }
}
