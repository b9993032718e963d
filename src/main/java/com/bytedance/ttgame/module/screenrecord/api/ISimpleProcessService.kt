/*
 * Declares the simple processing service. setDebug and init handle setup. Requests then add BGM,
 * clip or cut video by time ranges, run a light process or add stickers. Each request reports
 * through a callback and returns a String. Work is controlled afterwards by a String id through
 * pause, resume and delete. Only the sampleClipVideo overloads have default bodies.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context

import com.bytedance.ttgame.framework.module.spi.IModuleApi

interface ISimpleProcessService : IIndieSimpleService, IModuleApi {
    /**
     * 设置debug 模式
     */
    fun setDebug(debug: Boolean);

    /**
     * 初始化函数
     */
    fun init(context: Context);

    /**
     * 增加BGM
     */
    fun simpleAddBGM(
        videoInfoList: List<SimpleVideoInfo>,
        bgmInfoList: List<SimpleBGMInfo>,
        outputInfo: SimpleOutputInfo,
        simpleProcessCallback: SimpleProcessCallback
    ): String;

    /**
     * Passes a null audio path, so the call runs through the four-argument overload into the
     * six-argument one with both offsets 0.
     */
    fun sampleClipVideo(
        videoPath: String,
        ranges: List<ReplayRangeInfo>,
        sampleClipResultCallback: SampleClipResultCallback?
    ): String {
        return sampleClipVideo(videoPath, null, ranges, sampleClipResultCallback)
    }

    fun sampleClipVideo(
        videoPath: String,
        audioPath: String?,
        ranges: List<ReplayRangeInfo>,
        sampleClipResultCallback: SampleClipResultCallback?
    ): String {
        // No offsets given: both audio and video start at 0
        return sampleClipVideo(videoPath, audioPath, 0L, 0L, ranges, sampleClipResultCallback)
    }

    /**
     * This is the only abstract clip method, so implementers supply just this one for all three
     * clip forms; its callback may be null.
     */
    fun sampleClipVideo(
        videoPath: String,
        audioPath: String?,
        audioOffset: Long,
        videoOffset: Long,
        ranges: List<ReplayRangeInfo>,
        sampleClipResultCallback: SampleClipResultCallback?
    ): String;

    /**
     * All three cut overloads are abstract, unlike the clip ones, so each must be implemented.
     */
    fun sampleProcessVideo(
        videoPath: String,
        ranges: List<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback
    ): String;

    fun sampleProcessVideo(
        videoPath: String,
        audioPath: String?,
        ranges: List<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback
    ): String;

    fun sampleProcessVideo(
        videoPath: String,
        audioPath: String?,
        audioOffset: Long,
        videoOffset: Long,
        ranges: List<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback
    ): String;

    fun lightProcess(lightProcessInfo: LightProcessInfo, callback: SimpleProcessCallback): String;

    /**
     * Each task control takes a String id and answers with a Boolean.
     */
    fun pauseTaskWithId(taskId: String): Boolean;

    fun resumeTaskWithId(taskId: String): Boolean;

    fun deleteTaskWithId(taskId: String): Boolean;

    /**
     * 简单增加贴纸
     */
    fun simpleAddSticker(
        videoPath: String,
        stickerInfo: List<ISimpleStickerInfo>,
        sampleAddStickerCallback: SampleAddStickerCallback
    ): String

    /**
     * 简单增加贴纸
     */
    fun simpleAddSticker(
        videoPath: String,
        stickerInfo: List<ISimpleStickerInfo>,
        sampleAddStickerCallback: SampleAddStickerCallback,
        bitrate: Int
    ): String;

    fun assetInfoForType(type: SimpleAssetType, filePath: String): SimpleAssetInfo;
}
