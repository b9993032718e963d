/*
 * Returns whether the named native library, given as a bare name such as "avutil", was loaded.
 */
package com.bytedance.game.gffmpeg;

public interface ILibraryLoader {

    boolean loadLibrary(String name);
}
