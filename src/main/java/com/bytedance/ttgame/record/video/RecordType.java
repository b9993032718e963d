package com.bytedance.ttgame.record.video;

/**
 * Media types for local game records: audio and video, video only or audio only.
 */
public enum RecordType {
  NONE,
  ALL,
  VIDEO,
  AUDIO;

  @Override
  public String toString() {
    if (this == ALL) {
      return "ALL";
    }
    if (this == VIDEO) {
      return "VIDEO";
    }
    if (this == AUDIO) {
      return "AUDIO";
    }
    // NONE, and any constant added later, prints as ENGINE_NULL.
    return "ENGINE_NULL";
  }
}
