/*
 * Holds the string event names and integer failure codes used by the screen-record process, all
 * read through the companion object.
 */
package com.bytedance.ttgame.module.screenrecord.process

class EventData {
    companion object {
        /**
         * Each event name is a plain string key, so the code that sends it and the code that
         * receives it must spell it the same way.
         */
        const val EVENT_SHARE_INFO = "query_share_info"
        const val EVENT_CHECK_PICTURE = "check_picture"
        const val EVENT_PICTURE_CONFIG = "picture_config"
        const val EVENT_UPLOAD_PICTURE_IDS = "upload_picture_ids"
        const val EVENT_UPLOAD_ACTIVITY_INFO = "upload_activity_info"
        const val EVENT_QUERY_VIDEO_BY_ALIAS_ID = "query_video_by_alias_id"
        const val EVENT_QUERY_OTHERS_VIDEO = "query_others_video"

        // public event error code
        const val FAIL_REASON_CODE_FETCH_VIDEO_LIST_WITH_ALIAS_ID = 148
        const val FAIL_REASON_CODE_FETCH_OTHER_VIDEO_LIST = 147
    }
}
