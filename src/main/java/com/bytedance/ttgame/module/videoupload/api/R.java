package com.bytedance.ttgame.module.videoupload.api;

public final class R {
  private R() {
  }
}
