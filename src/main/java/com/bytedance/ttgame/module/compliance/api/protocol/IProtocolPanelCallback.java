package com.bytedance.ttgame.module.compliance.api.protocol;

/** The game's listener for the protocol panel; the panel calls none of its members yet. */
public interface IProtocolPanelCallback {
}
