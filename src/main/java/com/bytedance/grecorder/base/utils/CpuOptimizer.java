/*
 * When GRecorder.enableCPUTurbo is set, asks CpuTurbo to bind to the LITTLE core type; any
 * Throwable, Errors included, is printed instead of propagated.
 */
package com.bytedance.grecorder.base.utils;

import com.bytedance.gamerecord.game_turbo.CpuCoreInfo;
import com.bytedance.gamerecord.game_turbo.CpuTurbo;
import com.bytedance.grecorder.base.GRecorder;

public class CpuOptimizer {
    public static void checkEnableCPUReduce() {//bind cpu
        if (GRecorder.enableCPUTurbo) {
            try {
                CpuTurbo.bindCpuCore(CpuCoreInfo.CoreType.LITTLE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
