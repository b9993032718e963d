/*
 * Java front end to native CPU queries and to binding the thread to CPU cores; the static
 * initializer loads the native library before any native method of this class runs.
 * getAllCpuCoreInfo asks native code for the core count and then for each core's maximum
 * frequency. The bind methods turn a core type or a list of core ids into one int and report
 * success only when native code returns 0.
 */
package com.bytedance.gamerecord.game_turbo;

import android.util.Log;

/**
 * CPU Turbo
 */
public final class CpuTurbo {

  private static final String TAG = "CpuTurbo";
  private static volatile boolean loaded;

  static {
    CpuTurbo.loadNativeLibrary();
  }

  /**
   * Synchronized, with a volatile flag, so the library loads at most once across CpuTurbo and
   * CpuBenchmarkTools; a failed load is only logged and returns false, and the next call tries
   * again.
   */
  static synchronized boolean loadNativeLibrary() {
    if (!loaded) {
      try {
        System.loadLibrary("game_turbo");
        loaded = true;
      } catch (Throwable e) {
        Log.e(TAG, "load libgame_turbo.so fail");
      }
    }
    return loaded;
  }

  /**
   * 获取 CPU 核心数目
   * @return CPU核心数目
   */
  public static int getCpuCoreCount() {
    return native_getCpuCoreCount();
  }

  /**
   * 获取各 CPU 核的基本信息
   * @return CPU核心信息列表
   */
  public static CpuCoreInfo[] getAllCpuCoreInfo() {
    final int cpuCoreCount = native_getCpuCoreCount();
    CpuCoreInfo[] coreInfos = new CpuCoreInfo[cpuCoreCount];
    // Indexes run from 0 to count-1, and each becomes both the array slot and the CpuCoreInfo id.
    for (int i = 0; i < cpuCoreCount; i++) {
      int maxFreqKhz = native_getCpuCoreMaxFreqKHz(i);
      coreInfos[i] = new CpuCoreInfo(i, maxFreqKhz);
    }
    return coreInfos;
  }

  /**
   * 绑定线程归属的 CPU 核为特定类型
   * @param coreType 核类型，为 null 时传 0
   * @return 成功或失败
   */
  public static boolean bindCpuCore(CpuCoreInfo.CoreType coreType) {
    // A null type maps to code 0, BIG to 1 and LITTLE to 2.
    return native_bindCpuCore(coreType == null ? 0 : coreType.value) == 0;
  }

  /**
   * 绑定线程归属的 CPU 核为指定的一或多个核
   * @param coreIds 想要绑定的一或多个核 id
   * @return 成功或失败
   */
  public static boolean bindSpecifiedCpuCore(int[] coreIds) {
    int cpuCores = 0;
    if (coreIds != null) {
      // 非空，检验入参是否合法
      int coreCount = native_getCpuCoreCount();
      for (int i = 0; i < coreIds.length; i++) {
        // 范围
        if (coreIds[i] < 0 || coreIds[i] >= coreCount) {
          continue;
        }
        // Each valid id sets its bit, e.g. ids {0, 2} give mask 0b101 = 5; duplicates set the same
        // bit again, and out-of-range ids are skipped, so null, empty or all-invalid input passes
        // mask 0.
        cpuCores |= 1 << coreIds[i];
      }
    }
    return native_bindSpecifiedCpuCore(cpuCores) == 0;
  }

  private static native int native_getCpuCoreCount();

  private static native int native_getCpuCoreMaxFreqKHz(int coreId);

  private static native int native_bindCpuCore(int coreType);

  private static native int native_bindSpecifiedCpuCore(int cores);

}
