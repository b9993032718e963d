/*
 * Checks that StorageManager.initDirs recreates its root directory under the app's files dir and
 * deletes any file already in it.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    @Test
    public void initDirsWipesEarlierRecordings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A leftover file is placed in the root directory before initDirs runs, so its absence
        // afterwards proves the wipe.
        File old = new File(new File(context.getFilesDir(), StorageManager.ROOT_DIR), "old.mp4");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        StorageManager.INSTANCE.initDirs(context);

        assertTrue(StorageManager.INSTANCE.getRootDir().isDirectory());
        assertFalse(old.exists());
    }
}
