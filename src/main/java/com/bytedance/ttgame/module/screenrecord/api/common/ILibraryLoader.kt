/*
 * Loads a library by name and reports whether it succeeded.
 */
package com.bytedance.ttgame.module.screenrecord.api.common

interface ILibraryLoader {
    fun loadLibrary(libName: String): Boolean
}
