/*
 * Singleton that maps each FileCategory to a save directory and an optional CleanStrategy, both
 * kept in arrays indexed by the category's code. The constructor picks a ByteRec folder under DCIM
 * and names a default subfolder per category. It uses public storage up to API 22 and the
 * app-specific external directory above that. New files are named by newTimestampedFile, or given
 * a name by the caller, and pass through createFile. createFile makes the directory, creates the
 * empty file and then runs the category's strategy over listFiles. Both newVideoFile variants also
 * record the path that getLastVideoFilePath returns.
 */
package com.bytedance.grecorder.base.storage;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public final class StorageManager2 {

    private static final String TAG = "StorageManager";

    /**
     * volatile together with the synchronized re-check in getInstance publishes a single fully
     * built instance to all threads.
     */
    private volatile static StorageManager2 instance;

    public static StorageManager2 getInstance() {
        if (instance == null) {
            synchronized (StorageManager2.class) {
                if (instance == null) {
                    instance = new StorageManager2();
                }
            }
        }
        return instance;
    }

    /**
     * The stamp has one-second resolution, so two files of one category made within the same
     * second get the same name. createNewFile then returns false on the existing file without
     * error.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    private String lastVideoFilePath;
    /**
     * Both arrays are indexed by FileCategory.code, so codes must stay unique and within 0 to
     * values().length-1.
     */
    private File[] saveDirs = new File[FileCategory.values().length];
    private CleanStrategy[] cleanStrategies = new CleanStrategy[FileCategory.values().length];

    private StorageManager2() {
        File recDir;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            recDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ByteRec");
        } else {
            recDir = new File(GRecorder.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "ByteRec");
        }

        if (!recDir.exists()) {
            recDir.mkdirs();
        }

        if (Logger2.enable()) {
            Logger2.d(TAG, "recDir path = " + recDir.getAbsolutePath());
        }

        // Category subfolders are only named here; createFile or setSaveDir creates them on disk.
        saveDirs[FileCategory.SCREEN_RECORD.code] = new File(recDir, FileCategory.SCREEN_RECORD.dirName);
        saveDirs[FileCategory.SCREEN_SHOT.code] = new File(recDir, FileCategory.SCREEN_SHOT.dirName);
        cleanStrategies[FileCategory.SCREEN_SHOT.code] = new CountCleanStrategy(50);
    }

    /**
     * 获取存储目录。
     */
    public File getSaveDir(FileCategory category) {
        return saveDirs[category.code];
    }

    /**
     * 设置存储目录。
     */
    public void setSaveDir(FileCategory category, File saveDir) {
        // Null keeps the current directory. Otherwise the given directory is created if needed and
        // replaces the current one.
        if (saveDir == null) {
            return;
        }
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            saveDir.mkdirs();
        }
        saveDirs[category.code] = saveDir;
    }

    /**
     * 设置存储目录。
     */
    public void setSaveDir(FileCategory category, String saveDirPath) {
        File saveDir;
        // new File throws NullPointerException for a null path, which this catch turns into a
        // logged no-op.
        try {
            saveDir = new File(saveDirPath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e(TAG, "set SaveDir error.");
            return;
        }
        setSaveDir(category, saveDir);
    }

    /**
     * 设置指定目录的缓存清理策略。默认情况下，仅截图目录使用数量上限为50的清理策略，其余目录不进行缓存清理。
     */
    public void setCleanStrategy(FileCategory category, CleanStrategy cleanStrategy) {
        cleanStrategies[category.code] = cleanStrategy;
    }

    /**
     * 列出指定目录的文件。
     */
    public List<File> listFiles(FileCategory category) {
        // Only names starting with the category's dirName are listed, for example
        // ScreenShot-yyyyMMddHHmmss.jpg in the screenshot folder. A missing directory gives an
        // empty list, because list() returns null.
        File saveDir = saveDirs[category.code];
        String[] fileNames = saveDir.list();
        List<File> fileList = new ArrayList<>();
        if (fileNames != null) {
            for (String name : fileNames) {
                if (name.startsWith(category.dirName)) {
                    fileList.add(new File(saveDir, name));
                }
            }
        }
        return fileList;
    }

    public String getLastVideoFilePath() {
        return lastVideoFilePath;
    }

    public void setLastVideoFilePath(String lastVideoFilePath) {
        this.lastVideoFilePath = lastVideoFilePath;
    }

    /**
     * 生成一个新的视频文件。视频存储目录由{@link #setSaveDir(FileCategory, File)}指定。
     * 文件名形如：ScreenRecord-yyyyMMddHHmmss.mp4。
     */
    public File newVideoFile() {
        File file = newTimestampedFile(FileCategory.SCREEN_RECORD, "mp4");
        lastVideoFilePath = file.getAbsolutePath();
        return file;
    }

    /**
     * The name is used exactly as given, with no prefix or extension. Without the ScreenRecord
     * prefix, listFiles and any clean strategy will not see the file.
     */
    public File newVideoFile(String fileName) {
        File file = createFile(FileCategory.SCREEN_RECORD, fileName);
        lastVideoFilePath = file.getAbsolutePath();
        return file;
    }

    /**
     * 生成一个新的图片文件。图片存储目录由{@link #setSaveDir(FileCategory, File)}指定。
     * 文件名形如：ScreenShot-yyyyMMddHHmmss.jpg。
     */
    public File newImageFile() {
        return newTimestampedFile(FileCategory.SCREEN_SHOT, "jpg");
    }

    private File newTimestampedFile(FileCategory category, String ext) {
        // An empty or null ext produces a name with no trailing dot.
        StringBuilder sb = new StringBuilder(category.dirName).append("-").append(dateFormat.format(new Date()));
        if (!TextUtils.isEmpty(ext)) {
            sb.append(".").append(ext);
        }
        return createFile(category, sb.toString());
    }

    /**
     * The file is created before the strategy runs, so it is counted. With the screenshot limit of
     * 50, the 51st screenshot makes CountCleanStrategy delete the oldest file by modification
     * time.
     */
    private File createFile(FileCategory category, String fileName) {
        File saveDir = saveDirs[category.code];
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            saveDir.mkdirs();
        }
        File newFile = new File(saveDir, fileName);
        try {
            // Failure goes to Logger2.logTr, and the File is still returned even though it may not
            // exist on disk.
            newFile.createNewFile();
        } catch (IOException e) {
            Logger2.logTr(TAG, new RuntimeException(e));
        }

        if (cleanStrategies[category.code] != null) {
            cleanStrategies[category.code].onFileUpdate(listFiles(category));
        }
        return newFile;
    }

    /**
     * Returns true only when the file existed and delete succeeded.
     */
    public boolean deleteFile(FileCategory category, String fileName) {
        File file = new File(saveDirs[category.code], fileName);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes only the prefix-matching files from listFiles and ignores individual delete results.
     */
    public void deleteAllFiles(FileCategory category) {
        for (File file : listFiles(category)) {
            file.delete();
        }
    }

    public enum FileCategory {
        /**
         * 录屏文件
         */
        SCREEN_RECORD(0, "ScreenRecord"),
        /**
         * 截图文件
         */
        SCREEN_SHOT(1, "ScreenShot");

        /**
         * Index into saveDirs and cleanStrategies.
         */
        private int code;
        /**
         * Default subfolder name, and also the filename prefix that listFiles requires.
         */
        private String dirName;

        FileCategory(int code, String dirName) {
            this.code = code;
            this.dirName = dirName;
        }
    }

    /**
     * 数量限制：当超过指定数量时，清除最早修改的缓存文件
     */
    public static class CountCleanStrategy implements CleanStrategy {

        private int maxCount;

        public CountCleanStrategy(int maxCount) {
            if (maxCount <= 0) {
                Logger2.logTr(TAG, new IllegalArgumentException("Max Count must larger than 0."));
            }
            this.maxCount = maxCount;
        }

        @Override
        public void onFileUpdate(List<File> fileList) {
            // Files are sorted oldest first and removed from the front until maxCount remain. For
            // example, 53 files with maxCount 50 lose their three oldest.
            if (fileList.size() > maxCount) {
                TreeSet<File> compareSet = new TreeSet<>(byLastModified);
                compareSet.addAll(fileList);

                while (compareSet.size() > maxCount) {
                    File delete = compareSet.first();
                    compareSet.remove(delete);
                    delete.delete();
                }
            }
        }

        /**
         * Orders by ascending lastModified, so first() is the oldest file.
         */
        private Comparator<File> byLastModified = new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.lastModified() > f2.lastModified()) {
                    return 1;
                } else if (f1.lastModified() < f2.lastModified()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };

    }

}
