/*
 * Provides file helpers: extracting a zip archive into a folder and summing the bytes under a
 * path.
 */
package com.bytedance.ttgame.module.screenrecord

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

object ProcessUtils {
    fun unzipFile(zipFile: File, destDir: File) {
        val zip = ZipFile(zipFile)
        val entries = zip.entries()
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            //过滤掉目录以及Zip会有的一个默认生成的目录MACOSX
            if (entry.isDirectory || entry.name.contains("MACOSX")) {
                continue
            }
            val entryFile = File(destDir, entry.name)
            // Stops at an entry whose resolved path leaves destDir, for example one named with
            // ../; the loop ends, so later entries are not extracted either.
            if (!entryFile.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                break
            }
            // Directory entries are skipped above, so each file's parent folders are made here.
            if (!entryFile.parentFile.exists()) {
                entryFile.parentFile.mkdirs()
            }

            zip.getInputStream(entry).let {
                FileOutputStream(entryFile).let { fos ->
                    val buffer = ByteArray(2 * 1024)
                    var len = 0
                    while (it.read(buffer).also { len = it } != -1) {
                        fos.write(buffer, 0, len)
                    }
                    fos.flush()
                    fos.close()
                }
                it.close()
            }
        }
    }

    fun calculateDirSize(file: File): Long {
        if (!file.exists()) {
            return 0
        }
        if (file.isFile) {
            return file.length()
        }
        // Adds file lengths and recurses into subfolders; files of 10 and 20 bytes plus a
        // subfolder holding 5 bytes give 35.
        var size = 0L
        val files = file.listFiles()
        for (f in files) {
            size += if (f.isFile) {
                f.length()
            } else {
                calculateDirSize(f)
            }
        }
        return size
    }
}
