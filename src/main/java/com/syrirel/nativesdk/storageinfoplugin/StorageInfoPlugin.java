/*
 * Reports internal storage as two byte counts, with the total at index 0 and the available space
 * at index 1. Each count is the sum of the data partition and the system partition as reported by
 * StatFs.
 */
package com.syrirel.nativesdk.storageinfoplugin;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * 硬盘使用信息
 */
public class StorageInfoPlugin {

    private static long[] m_Ret = null;

    public static long[] GetNativeStorageInfo() {
        long blockSize = 0;
        long totalBlocks = 0;
        long availableBlocks = 0;

        // A fresh array is made on each call, so a caller keeps its earlier result. If a StatFs
        // step fails, the array holds only what was added before the failure, which is zeros at
        // worst.
        m_Ret = new long[2];
        //内部存储的总容量可用空间
        try {
            //内部存储 这个目录就是 /data
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            //每个区块占位的数据量
            blockSize = stat.getBlockSizeLong();
            //区块的个数
            totalBlocks = stat.getBlockCountLong();
            //可用区块的个数
            availableBlocks = stat.getAvailableBlocksLong();
            // Bytes are block count times block size; for example, 1,000,000 blocks of 4096 bytes
            // give 4,096,000,000.
            m_Ret[0] = totalBlocks * blockSize;
            m_Ret[1] = availableBlocks * blockSize;

            //内部存储 这个目录就是 /system
            path = Environment.getRootDirectory();
            stat = new StatFs(path.getPath());
            //每个区块占位的数据量
            blockSize = stat.getBlockSizeLong();
            //区块的个数
            totalBlocks = stat.getBlockCountLong();
            //可用区块的个数
            availableBlocks = stat.getAvailableBlocksLong();
            m_Ret[0] += totalBlocks * blockSize;
            m_Ret[1] += availableBlocks * blockSize;
        } catch (Exception e) {
            Log.e("pimei", "GetNativeInternalStorageInfo: " + e);
        }

        return m_Ret;
    }
}
