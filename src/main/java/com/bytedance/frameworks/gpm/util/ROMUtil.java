/*
 * Computes the total and available size of the data partition as StatFs block count times block
 * size, truncated to whole MB.
 */
package com.bytedance.frameworks.gpm.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size of the data partition, in MB.
 */
public class ROMUtil {
    public static int getROMSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (int) (stat.getBlockCountLong() * stat.getBlockSizeLong() / (1024 * 1024));
    }

    public static int getROMSizeAvail() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only blocks available to apps, which can be fewer than the free blocks.
        return (int) (stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024));
    }
}
