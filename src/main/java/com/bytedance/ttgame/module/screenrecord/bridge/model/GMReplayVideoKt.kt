/*
 * Converts screen-record video info into bridge-side forms: one function copies each VideoInfo
 * into a GMReplayVideo field for field, and the other serializes ReplayVideoInfo entries into a
 * JSONArray of flat objects. The JvmName annotation fixes the Java class name holding these
 * top-level functions.
 */
@file:JvmName("GMReplayVideoKt")

package com.bytedance.ttgame.module.screenrecord.bridge.model

import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.bytedance.ttgame.module.screenrecord.api.VideoInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps input order and length, so an empty input yields an empty list.
 */
fun transformVideoList(videoList: List<VideoInfo>): List<GMReplayVideo> {
    return videoList.map { video ->
        GMReplayVideo(
            gAid = video.getaID(), shareId = video.shareId, vid = video.getvID(), playUrl = video.playUrl,
            videoType = video.videoType, coverUrl = video.coverUrl, reward = video.reward,
            isShared = video.isShared, createTime = video.createTime, taskId = video.taskId,
            editType = video.editType, editMode = video.editMode, status = video.status,
            storageState = video.storageState, localPath = video.localPath, size = video.size,
            duration = video.duration, videoName = video.videoName,
            templateExtra = video.templateExtra, md5 = video.md5
        )
    }
}

/**
 * Each element becomes one JSONObject with eight keys, appended in input order.
 */
fun transformVideoList_2(videoList: List<ReplayVideoInfo>): JSONArray {
    val gmVideoList = JSONArray()
    for (info in videoList) {
        val jsonObject = JSONObject()
        // JSONObject.put with a null value removes the key, so null fields are left out rather
        // than written as null.
        jsonObject.put("aliasId", info.aliasId)
        jsonObject.put("vid", info.vid)
        jsonObject.put("playUrl", info.playUrl)
        jsonObject.put("coverUrl", info.coverUrl)
        jsonObject.put("videoType", info.videoType)
        jsonObject.put("taskId", info.taskId)
        jsonObject.put("md5", info.md5)
        jsonObject.put("templateExtra", info.templateExtra)
        gmVideoList.put(jsonObject)
    }
    return gmVideoList
}
