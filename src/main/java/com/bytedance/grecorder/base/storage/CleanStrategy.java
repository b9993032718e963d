/*
 * Pluggable cleanup policy that StorageManager2 hands a category's matching file list.
 */
package com.bytedance.grecorder.base.storage;

import java.io.File;
import java.util.List;

/**
 * 缓存清理策略，在每次存储文件后都会触发一次。
 */
public interface CleanStrategy {

    public void onFileUpdate(List<File> fileList);

}
