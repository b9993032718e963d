/*
 * Defines integer result codes for video operations; zero means success and every failure code is
 * negative.
 */
package com.bytedance.ttgame.module.videoupload.api

const val VIDEO_PARAM_INVALID = -500001 // 参数错误
const val VIDEO_NOT_LOGIN_ERROR = -500002 // 未登录
const val VIDEO_ACCESS_FAIL = -500003       // 视频校验失败
const val VIDEO_REQUEST_UPLOAD_PARAM_FAIL = -500004     // 请求上传信息错误
const val VIDEO_UPLOAD_CLOUD_FAIL = -500005            // 上传到云端失败
/**
 * These codes cover the review request, batch fetch and delete calls rather than the upload
 * itself.
 */
const val VIDEO_REQUEST_REVIEW_FAIL = -500006
const val VIDEO_BATCH_GET_FAIL = -500007
const val VIDEO_DELETE_FAIL = -500008
const val VIDEO_UBKNOWN = -509999

/**
 * Network failures use their own -503xxx range.
 */
const val VIDE0_NET_ERROR = -503001  // 网络错误

/**
 * The -502xxx range covers permission refusals and unsupported runtime environments.
 */
const val VIDE0_PERMISSION_DENY_ERROR = -502001 // 权限请求被拒
const val VIDEO_PERMISSION_DENY_WITHOUT_PROMPT_ERROR = -502002 // 权限请被永久拒绝，不提示
const val VIDEO_NOT_SUPPORT_EMULATOR = -502003 // 当前运行环境为模拟器，不支持此操作

const val VIDEO_SUCCESS = 0                         //视频上传成功
