/*
 * Error that carries a code and a sub-code, and fills in each message from its lookup table by
 * default. The Throwable message itself stays unset, so the text is only in msg and subMsg, which
 * toString prints.
 */
package com.bytedance.game.geditor.model

import com.bytedance.game.geditor.api.ProcessorErrorCode

class ProcessorException(
    val errorCode: Int,
    val msg: String = ProcessorErrorCode.toMsg(errorCode),
    val subCode: Int = 0,
    val subMsg: String = ProcessorSubError.toMsg(subCode)
) : Throwable() {
    override fun toString(): String {
        return "ProcessorException(errorCode=$errorCode, msg='$msg', subCode=$subCode, subMsg='$subMsg')"
    }
}
