/*
 * Keeps one app-specific working directory under external files storage. init empties and
 * recreates it once per process. appContext is updated on every call, but later calls return early
 * once rootDir is set. createFile and deleteFile then work with paths inside or outside that
 * directory.
 */
package com.bytedance.game.geditor.util

import android.content.Context

import java.io.File
import java.io.IOException

object StorageManager2 {
    private const val DIR_NAME = "g_media_editor"
    private var rootDir: File? = null
    lateinit var appContext: Context
    fun init(context: Context) {
        appContext = context
        if (rootDir != null) {
            return
        }
        // The !! throws if external files storage is unavailable.
        rootDir = appContext.getExternalFilesDir(DIR_NAME)!!
        rootDir.clearDir()
        rootDir!!.absolutePath.deleteRecursively()
        rootDir!!.mkdirs()
    }

    @Throws(IOException::class)
    fun createFile(fileName: String): File {
        // Any existing file of that name is deleted first, so the caller always gets a fresh empty
        // file.
        val file = File(rootDir, fileName)
        file.delete()
        file.createNewFile()
        return file
    }


    fun deleteFile(filePath: String) {
        File(filePath).delete()
    }

    /**
     * Files are deleted directly and subdirectories recursively. The directory itself is then
     * recreated.
     */
    private fun File?.clearDir() {
        this?.listFiles()?.forEach {
            if (it.isFile) {
                it.delete()
            } else {
                it.absolutePath.deleteRecursively()
            }
        }
        this?.mkdirs()
    }

    /**
     * A path that does not exist, or that names a plain file, is left untouched. Only directories
     * are emptied depth-first and then removed.
     */
    private fun String.deleteRecursively() {
        val dir = File(this)
        if (!dir.exists()) {
            return
        }
        if (dir.isDirectory) {
            val subs = dir.listFiles()
            for (i in subs.indices) {
                if (subs[i].isDirectory) {
                    subs[i].absolutePath.deleteRecursively()
                } else {
                    subs[i].delete()
                }
            }
            dir.delete()
        }
    }
}
