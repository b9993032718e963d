/*
 * Names the six hardware resource types that GameHelper.applyHardwareResource maps to codes 11
 * through 16.
 */
package com.xiaomi.gamesdk;

public enum HardwareEnum {
    /**
     * cpu设备
     */
    CPU(1),

    /**
     * gpu设备
     */
    GPU(2),

    /**
     * 内存
     */
    MEM(3),

    /**
     * IO
     */
    IO(4),

    /**
     * 移动网络
     */
    MOBILE(5),

    /**
     * 无线网络
     */
    WIFI(6);

    HardwareEnum(int value) {
    }
}
