/*
 * Exception that carries a RecordError identifying the failure.
 */
package com.bytedance.ttgame.module.screenrecord

class ScreenRecordException(val error: RecordError): Exception(){
}
