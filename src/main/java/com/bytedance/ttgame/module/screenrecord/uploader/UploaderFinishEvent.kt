/*
 * Event that carries the uploader whose upload flow has finished.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

data class UploaderFinishEvent(val uploader: IBaseUploader) {

}
