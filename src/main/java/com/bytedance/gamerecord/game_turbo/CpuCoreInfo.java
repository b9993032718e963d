/*
 * Holds one CPU core's index and its maximum frequency in kHz; CoreType maps big and little cores
 * to the native codes 1 and 2.
 */
package com.bytedance.gamerecord.game_turbo;

public class CpuCoreInfo {

  public enum CoreType {
    /**
     * 大核
     */
    BIG(1),
    /**
     * 小核
     */
    LITTLE(2);
    int value;

    CoreType(int v) {
      value = v;
    }
  }

  public final int id;
  public final int maxFreqKhz;

  CpuCoreInfo(int id, int maxFreqKhz) {
    this.id = id;
    this.maxFreqKhz = maxFreqKhz;
  }

}
