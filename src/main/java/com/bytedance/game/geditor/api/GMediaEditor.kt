/*
 * Collects video clips, audio clips and stickers into insertion-ordered maps, and on process hands
 * them with the output path and encode settings to a new EditorEngine. init must run before
 * process, because process reads the lateinit context. setCallback belongs before process, since
 * the callback is passed to the engine when it starts. Only the first process call takes effect,
 * and cancel forwards to the engine once one exists.
 */
package com.bytedance.game.geditor.api

import android.content.Context
import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.api.source.GAudioClip
import com.bytedance.game.geditor.api.source.visual.GBaseSticker
import com.bytedance.game.geditor.api.source.visual.GVideoClip
import com.bytedance.game.geditor.model.inner.AudioClipCopy
import com.bytedance.game.geditor.model.inner.EditableVideoClip
import com.bytedance.game.geditor.model.inner.StickerWrapper
import com.bytedance.game.geditor.util.StorageManager2
import java.io.IOException

class GMediaEditor {
    private var mMediaEngine: EditorEngine ?=  null
    private var mCallback: VideoProcessorCallback ?= null
    /**
     * Set only by init; process reads it, so calling process before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAppContext:Context
    private var mIsStarted : Boolean = false
    private val mVideoClipMap = linkedMapOf<Int, EditableVideoClip>()
    private val mAudioClipMap = linkedMapOf<Int, AudioClipCopy>()
    private val mStickerMap = linkedMapOf<Int,StickerWrapper>()
    private var mOutputVideoPath :String = ""
    private lateinit var mOutputEncodeSetting: GVideoEncodeSetting

    /**
     * 设置回调接口
     */
    fun setCallback(callback:VideoProcessorCallback ?){
        mCallback = callback
    }

    /**
     * 初始化操作
     */
    fun init(context:Context){
        mAppContext = context
        StorageManager2.init(context)
    }

    /**
     * 添加视频剪辑
     */
    fun addVideoClip(videoClip:GVideoClip): Int{
        // This class never removes entries, so the size is the next unused index; after two adds,
        // the third clip gets key 2.
        val key = mVideoClipMap.size
        mVideoClipMap[key] = EditableVideoClip(videoClip)
        return key
    }

    /**
     * 添加音频剪辑
     */
    fun addAudioClip(audioClip:GAudioClip):Int{
        val key = mAudioClipMap.size
        mAudioClipMap[key] = AudioClipCopy(audioClip)
        return key
    }

    /**
     * 添加贴纸
     */
    fun addSticker(sticker: GBaseSticker):Int{
        val key = mStickerMap.size
        mStickerMap[key] = StickerWrapper(sticker)
        return key
    }

    /**
     * 开始处理
     *
     * @param outputFile 输出的文件
     * @param settings 输出视频的长宽，码率，帧率，i帧间隔
     */
    @Throws(IOException::class)
    fun process(outputFile:String,settings: GVideoEncodeSetting){
        // mIsStarted is never reset, so every later call returns without starting, even after the
        // first run has finished.
        if (mIsStarted){
            return
        }
        mIsStarted = true
        mOutputVideoPath = outputFile
        mOutputEncodeSetting = settings
        mMediaEngine = EditorEngine()
        mMediaEngine?.start(mAppContext,mCallback,mVideoClipMap,mAudioClipMap,mStickerMap,mOutputVideoPath,mOutputEncodeSetting)
    }

    /**
     * 取消处理
     */
    fun cancel(){
        // Does nothing before process, since the engine is still null.
        mMediaEngine?.cancel()
    }

    interface VideoProcessorCallback {

        fun onError(code: Int, msg: String, subCode: Int, subMsg: String)
        fun onSuccess()
        fun onProgress(p: Float)
    }




}
