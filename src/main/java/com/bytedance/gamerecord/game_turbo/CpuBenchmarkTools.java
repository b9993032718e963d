/*
 * Exposes the native pi(n) routine; class initialization loads the native library first.
 */
package com.bytedance.gamerecord.game_turbo;

public final class CpuBenchmarkTools {

  static {
    CpuTurbo.loadNativeLibrary();
  }

  public static native double pi(int n);
}
