/*
 * Enumerates game engines, each with an integer code and a display name; OTHER uses 99 rather than
 * the next number, so code and ordinal differ.
 */
package com.bytedance.ttgame.record.video;

/**
 * Game engine types.
 */
public enum GameEngineType {

  NONE(0, "NONE"),
  ANDROID_RUNTIME(1, "Android_runtime"),
  UNITY(2, "Unity"),
  COCOS2DX(3, "Cocos2dx"),
  COCOS2DCPP(4, "Cocos2dcpp"),
  COCOS2DJS(5, "Cocos2djs"),
  COCOS2DLUA(6, "Cocos2dlua"),
  UE4(7, "UE4"),
  GDX(8, "Gdx"),
  LAYAAIR(9, "Laya_air"),
  GODAT(10, "GoDat"),
  OTHER(99, "Other");

  public final int code;
  public final String displayName;

  GameEngineType(int code, String displayName) {
    this.code = code;
    this.displayName = displayName;
  }

}
