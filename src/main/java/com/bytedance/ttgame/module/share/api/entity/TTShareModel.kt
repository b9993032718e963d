/*
 * Defines the immutable description of one share. Builder collects the values through chained
 * setters, and the private constructor copies each one into a val. ShareService reads the model
 * when it builds the SDK's content and keeps eventCallBack for the result. ShareModule is the
 * bridge-side builder.
 */
package com.bytedance.ttgame.module.share.api.entity

import android.app.Fragment
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType

/**
 * What one share sends, built with Builder. extraParams is the state the short-video app hands
 * back; hostFragment, when set, is where the target's result arrives.
 */
class TTShareModel private constructor(builder: Builder) {
    /**
     * Null leaves the target to the share panel. ShareService maps a set value to the SDK's
     * channel by constant name.
     */
    val shareType: TTShareItemType? = builder.shareType
    val panelId: String? = builder.panelId
    val title: String? = builder.title
    val text: String? = builder.text
    val imageUrl: String? = builder.imageUrl
    val localImagePath: String? = builder.localImagePath
    val targetUrl: String? = builder.targetUrl
    val videoUrl: String? = builder.videoUrl
    val isOnlyShareVideo: Boolean = builder.isOnlyShareVideo
    val extraParams: String? = builder.extraParams
    /**
     * ShareModule puts at most one tag here. The list is held by reference, so changing it after
     * build changes the model too.
     */
    val hashTag: ArrayList<String>? = builder.hashTag
    val microAppInfo: TTDYMicroAppInfo? = builder.microAppInfo
    val anchorAppInfo: TTDYAnchorAppInfo? = builder.anchorAppInfo
    /**
     * When this is null the share's result is dropped, because ShareService calls it through a
     * safe call.
     */
    val eventCallBack: TTShareEventCallback? = builder.eventCallBack
    /**
     * Passed to ShareSdk with every share and panel.
     */
    val hostFragment: Fragment? = builder.hostFragment

    /**
     * Each setter returns the same builder so calls can chain. build copies the current values, so
     * setter calls made after it don't change a model already built, except through shared lists
     * and objects.
     */
    class Builder {
        /**
         * internal, so outside the module these can only be set through the setters below.
         */
        internal var shareType: TTShareItemType? = null
        internal var panelId: String? = null
        internal var title: String? = null
        internal var text: String? = null
        internal var imageUrl: String? = null
        internal var localImagePath: String? = null
        internal var targetUrl: String? = null
        internal var videoUrl: String? = null
        internal var isOnlyShareVideo = false
        internal var extraParams: String? = null
        internal var hashTag: ArrayList<String>? = null
        internal var microAppInfo: TTDYMicroAppInfo? = null
        internal var anchorAppInfo: TTDYAnchorAppInfo? = null
        internal var eventCallBack: TTShareEventCallback? = null
        internal var hostFragment: Fragment? = null

        fun setShareType(type: TTShareItemType?) = apply { shareType = type }
        fun setPanelId(id: String?) = apply { panelId = id }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setText(text: String?) = apply { this.text = text }
        fun setImageUrl(url: String?) = apply { imageUrl = url }
        fun setLocalImagePath(path: String?) = apply { localImagePath = path }
        fun setTargetUrl(url: String?) = apply { targetUrl = url }
        fun setVideoUrl(url: String?) = apply { videoUrl = url }
        fun setIsOnlyShareVideo(only: Boolean) = apply { isOnlyShareVideo = only }
        fun setExtraParams(params: String?) = apply { extraParams = params }
        fun setHashTag(tags: ArrayList<String>?) = apply { hashTag = tags }
        fun setTTDYMicroAppInfo(info: TTDYMicroAppInfo?) = apply { microAppInfo = info }
        fun setTTDYAnchorAppInfo(info: TTDYAnchorAppInfo?) = apply { anchorAppInfo = info }
        fun setEventCallBack(callback: TTShareEventCallback?) = apply { eventCallBack = callback }
        fun setHostFragment(fragment: Fragment?) = apply { hostFragment = fragment }
        /**
         * Every field may be left unset, so a model with nothing in it builds without error.
         */
        fun build() = TTShareModel(this)
    }
}
