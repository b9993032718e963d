/*
 * Declares the cloud highlight-recording API. init records the role and server, and
 * generateHighlightTask turns a config into a task id of the kind that startHighlightTask and
 * existHighlightCloudVideo accept. fetchCloudPendingHighlightVideos returns a list of Strings.
 * Results and progress arrive through the callback interfaces, alias ids taken from results drive
 * deletion, and pause and resume report success as a Boolean.
 */
package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.module.screenrecord.api.IIndieCloudService

interface ICloudRecordService : IModuleApi, IIndieCloudService {

    /**
     * 设置当前角色与服务器信息
     */
    fun init(roleId: String, serverId: Int)

    /**
     * 生成高光任务，返回任务id
     */
    fun generateHighlightTask(config: GMReplayHighLightCloudConfig?): String?

    /**
     * 获取待处理的云上高光视频
     */
    fun fetchCloudPendingHighlightVideos(
        progressCallback: ICloudProgressable?,
        callback: CloudVideoResultCallback?
    ): List<String>

    /**
     * 开始某任务生产
     */
    fun startHighlightTask(
        taskId: String,
        progressCallback: ICloudProgressable?,
        resultCallback: CloudVideoResultCallback?
    )

    /**
     * 删除云上视频
     */
    fun deleteCloudRecordWithAliasIds(aliasIds:List<String>?,callback: DeleteCloudVideoCallback?)

    /**
     * 是否存在高光时刻云上视频
     */
    fun existHighlightCloudVideo(taskId: String, listener: HighlightCloudVideoExistListener)

    /**
     * 暂停云录制任务
     */
    fun pause(): Boolean

    /**
     * 恢复云录制任务
     */
    fun resume(): Boolean

}
