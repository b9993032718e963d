/*
 * Callback that receives the detected game engine and renderer type.
 */
package com.bytedance.ttgame.record.video;

public interface GameTypeCallBack {
    void onGameType(GameEngineType gameEngineType, GraphicsApi rendererType);
}
