package com.bytedance.ttgame.module.videoupload.bridge;

public final class R {
  private R() {
  }
}
