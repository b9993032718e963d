package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.interceptor.base.IProcessInterceptor

/** A link of a picture task's processing chain (PictureProcessTask.callProcess). */
typealias PictureProcessInterceptor = IProcessInterceptor<HighlightProcessTask>
