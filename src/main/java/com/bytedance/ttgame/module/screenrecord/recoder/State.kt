/*
 * Names four recording states: not started, recording, stopped, failed.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

enum class State {
    UNSTARTED,
    RECORDING,
    STOPPED,
    FAILED
}
