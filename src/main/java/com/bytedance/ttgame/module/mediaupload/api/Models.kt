/*
 * Integer error codes for media upload results, with a distinct value for each failure kind.
 */
package com.bytedance.ttgame.module.mediaupload.api

const val MEDIA_NETWORK_ERROR = 1
const val MEDIA_SOURCE_IMAGE_SIZE_ERROR = 2
const val MEDIA_IMAGE_PARAMS_FETCH_ERROR = 3
const val MEDIA_IMAGE_UPLOAD_CLOUD_ERROR = 4
const val MEDIA_IMAGE_REQUEST_REVIEW_ERROR = 5
const val MEDIA_FETCH_URL_ERROR = 6
const val MEDIA_PARAMS_INVALID_ERROR = 7
const val MEDIA_NOT_LOGIN_ERROR = 8
const val MEDIA_SOURCE_IMAGE_NOT_EXIST_ERROR = 9
const val MEDIA_SOURCE_IMAGE_FORMAT_ERROR = 10
const val MEDIA_SOURCE_IMAGE_RATIO_ERROR = 11
const val MEDIA_INIT_UPLOADER_ERROR = 12

/**
 * Values 13 to 17 continue the sequence but are declared out of numeric order.
 */
const val PERMISSION_DENY_WITHOUT_PROMPT_ERROR = 13
const val MEDIA_REQUEST_UPLOAD_FAIL = 15
const val MEDIA_ACCESS_CANCEL = 14

const val MEDIA_IMAGE_EXCEED_QUANTITY_LIMIT = 16
const val MEDIA_PERMISSION_DENY_ERROR = 17

/**
 * Kept apart from the 1 to 17 range.
 */
const val MEDIA_EMULATOR_ERROR = 100
