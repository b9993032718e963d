/*
 * Splits a 0-to-1 progress bar into three consecutive phases, each with a fixed share; each phase
 * starts where the phase before it ends.
 */
package com.bytedance.ttgame.module.screenrecord.task

enum class PictureProgressFactor {
    PICK,  // 《选择图片》进度占比 0.1
    UPLOAD,  // 《上传图片》进度占比 0.4
    LOOP_QUERY; // 《轮训查询结果》进度占比 0.5

    /**
     * 获取整个阶段的占比值
     */
    fun toProgressFactor(): Float {
        return when (this) {
            PICK -> {
                0.1f
            }
            UPLOAD -> {
                0.4f
            }
            LOOP_QUERY -> {
                0.5f
            }
        }
    }

    /**
     * 获取整个阶段的起始 progress
     */
    fun toStartProgress(): Float {
        return when (this) {
            PICK -> {
                0f
            }
            UPLOAD -> {
                PICK.toStartProgress() + PICK.toProgressFactor()
            }
            LOOP_QUERY -> {
                // Resolved recursively: 0 + 0.1 + 0.4 = 0.5, so this last phase runs from 0.5 to
                // 1.0.
                UPLOAD.toStartProgress() + UPLOAD.toProgressFactor()
            }
        }
    }
}
